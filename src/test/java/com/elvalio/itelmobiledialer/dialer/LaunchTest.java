/*
 * Drives the dialer's start-up through AppHost against its softswitch and checks registration, the
 * main tabs and the splash screen's paths. Each test builds a fresh host before it runs and closes
 * it afterwards. The assertions read the static registration state on SIPProvider. The
 * operator-code tests share askForOperatorCode, which leaves the splash waiting on a dialog. The
 * last test closes the softswitch and starts a new one on the same ports to exercise the retry.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.AppHost;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import softswitch.SoftSwitch;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
    }

    @After
    public void stop() {
        host.close();
    }

    @Test
    public void launchRegistersAndOpensTheMainScreen() {
        RootActivity root = host.launch();
        assertTrue(SIPProvider.registered);
        // Registration alone is not enough: all three feature flags must also be on after the
        // launch.
        assertTrue(SIPProvider.getConfig().VOIP && SIPProvider.getConfiguration().IM && SIPProvider.freeCallEnabled);
        // The tab host must carry a spec for each of these five tags; a missing tag gives a null
        // spec and fails.
        for (String tab : new String[] { "dialer", "calllog", "phonebook", "messages", "more" }) {
            assertNotNull(shadowOf(root.getTabHost()).getSpecByTag(tab));
        }
        ITelMobileDialerGUI dialer = host.showTab(root, ITelMobileDialerGUI.class);
        // The dialer tab shows the registration both in its info text and in the resource its
        // status background was created from.
        assertEquals(root.getString(R.string.registered), ((android.widget.TextView) dialer.findViewById(R.id.info)).getText().toString());
        assertEquals(R.drawable.active, shadowOf(dialer.findViewById(R.id.registration_status).getBackground()).getCreatedFromResId());
    }

    @Test
    public void launchAgainWhileTheServiceRunsOpensTheMainScreen() {
        host.launch();
        SplashScreen splash = host.open(SplashScreen.class, null);
        // The service is already running from the launch, so this second start command reaches a
        // live service, and the new splash is expected to move straight on and finish rather than
        // wait.
        host.service.startCommand(0, 2);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
    }

    /** The splash with an operator code that the softswitch does not know, once it asks for another. */
    SplashScreen askForOperatorCode() {
        SplashScreen splash = host.open(SplashScreen.class, null);
        // commit writes synchronously, so the unknown code is in place before the service starts
        // and tries to register with it.
        splash.prefs.edit().putString("op_code", "11111").commit();
        host.startService();
        // The softswitch refuses the code, so registration stops and the splash shows the dialog
        // this helper waits for.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return splash;
    }

    @Test
    public void unknownOperatorCodeAsksForOneAndRegistersWithIt() {
        SplashScreen splash = askForOperatorCode();
        assertFalse(SIPProvider.registered);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("81725");
        // Confirming with a code the softswitch accepts must register, store that code under
        // op_code and let the splash hand over and finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(SIPProvider.registered);
        assertEquals("81725", splash.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("op_code", null));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cancellingTheOperatorCodeClosesTheSplash() {
        SplashScreen splash = askForOperatorCode();
        ShadowDialog.getLatestDialog().cancel();
        // Dialog cancel callbacks run from the main looper's queue, so the queue is drained before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void unreachableSoftswitchIsTriedAgain() throws Exception {
        // The port is read before closing so that the replacement softswitch can bind the same one
        // the app dials.
        int port = host.app.getResources().getInteger(R.integer.softswitch_port);
        host.softswitch.close();
        SplashScreen splash = host.open(SplashScreen.class, null);
        host.startService();
        // With nothing listening, the static info message turns into the no-answer string.
        waitFor(() -> ITelMobileDialerGUI.infoMessage.equals(splash.getString(R.string.no_answer_from_server)));
        host.softswitch = new SoftSwitch(port, host.app.getResources().getInteger(R.integer.softswitch_http_port));
        // Moves the main looper's clock on two seconds so that a delayed retry posted there can
        // run against the new softswitch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(SIPProvider.registered);
    }
}
