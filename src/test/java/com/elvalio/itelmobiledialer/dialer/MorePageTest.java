/*
 * Checks the More tab's menu grid: which screen each item opens, and whether the About and Rates
 * pages follow the registration state while open. Each test launches the app through AppHost and
 * shows the More tab. SignupTest shares tap and uses it to open the sign-up screen through item 3.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.AppHost;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MorePageTest {

    AppHost host;
    MorePageActivity more;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        more = host.showTab(host.launch(), MorePageActivity.class);
    }

    @After
    public void stop() {
        host.close();
    }

    /** Taps the icon of the grid's item at the position and returns the screen it asks for. */
    static Intent tap(MorePageActivity more, int position) {
        GridView grid = (GridView) more.findViewById(R.id.menu_grid);
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.menu_icon).performClick();
        return shadowOf(more.getApplication()).getNextStartedActivity();
    }

    @Test
    public void itemsOpenTheirScreens() {
        // Listed in grid order; the count check below makes sure the grid has no item missing from
        // this list.
        String[] screens = { "dialer.AboutActivity", "dialer.RateActivity", "dialer.InviteFriendsActivity",
                "dialer.SignupActivity", "dialogues.PasswordChangeDialogue", "mobilemoney.MoneyTransferActivity" };
        assertEquals(screens.length, ((GridView) more.findViewById(R.id.menu_grid)).getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            assertEquals("com.elvalio.itelmobiledialer." + screens[i], tap(more, i).getComponent().getClassName());
        }
    }

    @Test
    public void aboutAndRatesFollowTheRegistration() {
        Activity about = host.open(AboutActivity.class, tap(more, 0));
        Activity rates = host.open(RateActivity.class, tap(more, 1));
        for (Activity page : new Activity[] { about, rates }) {
            assertEquals("Registered", ((TextView) page.findViewById(R.id.info)).getText().toString());
            assertEquals(R.drawable.active, shadowOf(page.findViewById(R.id.registration_status).getBackground()).getCreatedFromResId());
        }
        // Storing an unknown code and asking the service to register again over the local
        // broadcast must turn both open pages to the failure text and the inactive drawable,
        // without reopening them.
        more.getSharedPreferences("MobileDialer", 0).edit().putString("op_code", "99999").commit();
        LocalBroadcastManager.getInstance(more).sendBroadcast(new Intent(DialerService.GUI_ACTION).putExtra("start_registration", ""));
        for (final Activity page : new Activity[] { about, rates }) {
            waitFor(() -> ((TextView) page.findViewById(R.id.info)).getText().toString().equals("Unknown operator code"));
            assertEquals(R.drawable.inactive, shadowOf(page.findViewById(R.id.registration_status).getBackground()).getCreatedFromResId());
        }
    }
}
