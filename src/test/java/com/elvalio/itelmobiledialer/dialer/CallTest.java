/*
 * Robolectric tests that run whole calls through DialerService and the call screen. A call starts
 * from the dial pad, from RootActivity.dialNumber, or from a SipUser that plays the far side by
 * sending SIP requests. Each test waits for the service to start CallFrameGUIActivity, opens the
 * screen from that intent, trades SIP messages and presses controls. At the end it checks the
 * single calllog row the call leaves. Each step awaits the far side's message before sending the
 * next, so the exchange follows SIP order. The small 320×470 dp screen, with native graphics in
 * two tests, lets assertWhole check that every control fits whole and unclipped.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.AppHost;
import com.elvalio.itelmobiledialer.SipUser;
import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.itelmobiledialer.media.PacketStats;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SipMessage;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import contacts.ContactsProviderStub;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h470dp")
public class CallTest {

    /**
     * The local number that far-side requests are addressed to.
     */
    static final String ME = "8801000000000";

    AppHost host;
    RootActivity root;
    AudioManager audio;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        root = host.launch();
        // The system audio manager; the tests read its mute, speakerphone and Bluetooth SCO state
        // to check what the call controls did.
        audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
    }

    @After
    public void stop() {
        host.close();
    }

    /** The call screen the service opened, built from its intent (plus extras a test adds). */
    CallFrameGUIActivity callScreen(String fromDialer, String number, boolean fromDialogue) {
        // A one-element array lets the lambda keep the intent it pulled.
        Intent[] started = new Intent[1];
        // Each poll consumes one started activity, so intents aimed at other activities are
        // skipped until one targets the call screen.
        waitFor(() -> (started[0] = shadowOf(host.app).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(CallFrameGUIActivity.class.getName()));
        assertEquals(fromDialer, started[0].getStringExtra("from_dialer"));
        assertEquals(number, started[0].getStringExtra("number"));
        // The test adds the fromDialogue extra on top of what the service sent.
        return host.open(CallFrameGUIActivity.class, started[0].putExtra("fromDialogue", fromDialogue));
    }

    String status(CallFrameGUIActivity screen) {
        return screen.statusView.getText().toString();
    }

    /**
     * Each view is whole in the window, clear of the others, its label on one line (text has its
     * real size under native graphics).
     */
    static void assertWhole(Activity screen, int... ids) {
        // Idling the main looper lets pending layout finish before any view is measured.
        shadowOf(Looper.getMainLooper()).idle();
        List<Rect> seen = new ArrayList<>();
        for (int id : ids) {
            View view = screen.findViewById(id);
            Rect r = new Rect();
            String name = screen.getResources().getResourceEntryName(id);
            // The visible rect matches the view's full size only if neither the window nor a
            // parent clips it.
            assertTrue(name, view.isShown() && view.getGlobalVisibleRect(r) && r.width() == view.getWidth() && r.height() == view.getHeight());
            // Each rect is compared with every earlier one, so every pair of listed views is
            // checked for overlap.
            assertTrue(seen.stream().noneMatch(other -> Rect.intersects(other, r)));
            // Only TextViews, Buttons included, are held to a single line; other views skip this
            // check.
            assertTrue(!(view instanceof TextView) || ((TextView) view).getLineCount() == 1);
            seen.add(r);
        }
    }

    void assertCallLog(String number, long duration, int type) {
        // The query reads the whole table, and the test then requires exactly one row.
        Cursor c = DatabaseHelper.getInstance(host.app).getReadableDatabase().rawQuery("SELECT number, duration, type FROM calllog", null);
        assertTrue(c.moveToFirst());
        // The three fields are joined into one string so a mismatch shows number, duration and
        // type together.
        assertEquals(number + " " + duration + " " + type, c.getString(0) + " " + c.getLong(1) + " " + c.getInt(2));
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void outgoingCallToThePhoneNetwork() {
        // At least one DIALPAD_ACTION intent is expected by the time the call screen opens.
        List<Intent> closeScreens = host.listen(DialerService.DIALPAD_ACTION);
        ITelMobileDialerGUI dialer = host.showTab(root, ITelMobileDialerGUI.class);
        dialer.setNumber("5551234");
        // No SipUser answers this number, yet the test still expects the call to connect and media
        // packets to arrive.
        dialer.findViewById(R.id.call_key).performClick();
        CallFrameGUIActivity screen = callScreen("outgoing", "5551234", false);
        assertFalse(closeScreens.isEmpty());
        waitFor(() -> status(screen).equals("Connected"));
        waitFor(() -> PacketStats.getReceivedCount() > 0);
        assertEquals(View.VISIBLE, screen.qualityBar.getVisibility());
        // Advancing the looper clock by 10 s drives the timer to "00:10", and the logged duration
        // of 10 comes from the same time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("00:10", screen.timerView.getText().toString());
        assertEquals("Good", screen.linkQuality.getText().toString());
        screen.findViewById(R.id.endcall_button).performClick();
        waitFor(screen::isFinishing);
        assertEquals(View.INVISIBLE, screen.qualityBar.getVisibility());
        // An ended outgoing call is logged with type 0.
        assertCallLog("5551234", 10, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void incomingCallAcceptedAndHungUp() throws Exception {
        ContactsProviderStub.install().addContact("Ada Lovelace", new String[] { "5550003" }, new String[0], false, null);
        SipUser far = new SipUser(host, "5550003");
        // The far side sends an INVITE carrying an SDP body to ME, which makes the service open
        // the screen as "incoming".
        far.send(far.sdp(far.request("INVITE", ME, "in1", 1)));
        CallFrameGUIActivity screen = callScreen("incoming", "5550003", false);
        assertEquals("Incoming call", status(screen));
        assertEquals("Ada Lovelace", ((TextView) screen.findViewById(R.id.nametview)).getText().toString());
        // The service must answer with 180 before the test accepts.
        far.await("180");
        assertWhole(screen, R.id.statustview, R.id.nametview, R.id.numtview, R.id.accept_button, R.id.decline_button);
        screen.findViewById(R.id.accept_button).performClick();
        // The 200 that answers the accept must carry an SDP answer with an audio media line.
        assertTrue(far.await("200").body.contains("m=audio "));
        waitFor(() -> status(screen).equals("Connected"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.endcall_button_space).getVisibility());
        // The hardware end-call key hangs up like the button; the far side then gets a BYE and
        // confirms it with 200.
        screen.onKeyDown(KeyEvent.KEYCODE_ENDCALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL));
        SipMessage bye = far.await("BYE");
        far.send(bye.response(200, "OK"));
        waitFor(screen::isFinishing);
        // An accepted incoming call is logged as type 1; no looper time passed, so the duration is
        // 0.
        assertCallLog("5550003", 0, 1);
    }

    @Test
    public void incomingCallDeclined() throws Exception {
        SipUser far = new SipUser(host, "5550004");
        far.send(far.sdp(far.request("INVITE", ME, "in2", 1)));
        CallFrameGUIActivity screen = callScreen("incoming", "5550004", false);
        far.await("180");
        screen.findViewById(R.id.decline_button).performClick();
        // Declining makes the service answer the INVITE with 603.
        far.await("603");
        waitFor(screen::isFinishing);
        // A declined incoming call is logged as type 2, the same type the call-log tests treat as
        // missed.
        assertCallLog("5550004", 0, 2);
    }

    @Test
    public void callCancelledBeforeAnswer() throws Exception {
        SipUser far = new SipUser(host, "5550005");
        root.dialNumber("5550005");
        CallFrameGUIActivity screen = callScreen("outgoing", "5550005", false);
        SipMessage invite = far.await("INVITE");
        far.send(invite.response(180, "Ringing"));
        // The ringing status ends with a single ellipsis character, not three dots.
        waitFor(() -> status(screen).equals("Ringing…"));
        screen.findViewById(R.id.endcall_button).performClick();
        SipMessage cancel = far.await("CANCEL");
        far.send(cancel.response(200, "OK"));
        // The far side confirms the CANCEL with 200, then closes the INVITE with 487, which ends
        // the call.
        far.send(invite.response(487, "Request Terminated"));
        waitFor(screen::isFinishing);
        // A cancelled outgoing call is still logged as type 0, with zero duration.
        assertCallLog("5550005", 0, 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void controlsDuringACallThatEndsFromTheFarSide() throws Exception {
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        // Adding a proximity sensor gives the call screen a sensor that the event sent later
        // reaches.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        // An enabled adapter with one connected headset lets the Bluetooth button route audio to
        // SCO.
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);

        SipUser far = new SipUser(host, "5550006");
        far.send(far.sdp(far.request("INVITE", ME, "in3", 1)));
        // With fromDialogue set to true, no accept button is pressed, yet the service is expected
        // to answer with 200.
        CallFrameGUIActivity screen = callScreen("incoming", "5550006", true);
        far.await("200");
        // The ACK completes the INVITE exchange, after which the screen shows "Connected".
        far.send(far.request("ACK", ME, "in3", 1));
        waitFor(() -> status(screen).equals("Connected"));
        assertWhole(screen, R.id.statustview, R.id.timertview, R.id.nametview, R.id.numtview, R.id.mute_button,
                R.id.bluetooth_button, R.id.speaker_button, R.id.sound_control_button, R.id.handle, R.id.endcall_button);

        // The handle opens the DTMF pad, which must fit alongside the handle and the end-call
        // button.
        screen.findViewById(R.id.handle).performClick();
        assertWhole(screen, R.id.handle, R.id.dtmf_pad, R.id.endcall_button);
        screen.findViewById(R.id.cp_five).performClick();
        // A keypad press sends an INFO with Signal=5 to the far side.
        assertTrue(far.await("INFO").body.contains("Signal=5"));
        // The same key plays local tone type 5 and appears in the entered-number field.
        assertEquals(5, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertEquals("5", ((TextView) screen.findViewById(R.id.enternumber)).getText().toString());
        // A second tap on the handle closes the pad before the sound controls are opened.
        screen.findViewById(R.id.handle).performClick();
        screen.findViewById(R.id.sound_control_button).performClick();
        assertWhole(screen, R.id.in_control, R.id.in_control_1, R.id.in_control_5, R.id.out_control, R.id.out_control_5,
                R.id.close_button, R.id.mute_button, R.id.bluetooth_button, R.id.speaker_button, R.id.sound_control_button, R.id.handle);

        screen.findViewById(R.id.mute_button).performClick();
        screen.findViewById(R.id.speaker_button).performClick();
        screen.findViewById(R.id.bluetooth_button).performClick();
        // The three toggles are checked on the system AudioManager, not on the buttons.
        waitFor(() -> audio.isMicrophoneMute() && audio.isSpeakerphoneOn() && audio.isBluetoothScoOn());

        ((SeekBar) screen.findViewById(R.id.in_control)).setProgress(2);
        // Setting in_control to progress 2 is expected to colour the third label green while label
        // 1 stays white.
        assertEquals(0xFF00FF00, ((TextView) screen.findViewById(R.id.in_control_3)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) screen.findViewById(R.id.in_control_1)).getCurrentTextColor());

        // A proximity reading of 0 hides the screen's content view.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY)).setValues(new float[] { 0 }).build());
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        assertEquals(View.INVISIBLE, content.getChildAt(0).getVisibility());

        // The far side hangs up with its own BYE, numbered 2 after the INVITE's 1, and awaits the
        // service's 200.
        far.send(far.request("BYE", ME, "in3", 2));
        far.await("200");
        waitFor(screen::isFinishing);
        assertCallLog("5550006", 0, 1);
        // Taking the screen through pause, stop and destroy is expected to clear mute,
        // speakerphone and SCO.
        host.controller(screen).pause().stop().destroy();
        waitFor(() -> !audio.isMicrophoneMute() && !audio.isSpeakerphoneOn() && !audio.isBluetoothScoOn());
        // A call screen shown again after its call ended closes at once.
        assertTrue(host.open(CallFrameGUIActivity.class, null).isFinishing());
    }
}
