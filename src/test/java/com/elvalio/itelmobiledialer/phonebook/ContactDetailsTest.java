/*
 * Robolectric tests for contact details, both as a fragment inside the phonebook tab and as the
 * standalone ShowDetailsActivity. Each test installs a contacts provider stub holding one starred
 * contact with one number and a photo, then launches the root activity. choose() taps the first
 * number to open the options panel and then presses one option. Started intents are read from the
 * application shadow, and the tests check the order in which back presses close the options and
 * the details.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static com.elvalio.itelmobiledialer.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.AppHost;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import contacts.ContactsProviderStub;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailsTest {

    AppHost host;
    RootActivity root;
    long ann;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A 40 by 30 PNG photo, so the details show a real picture rather than the no-image
        // placeholder.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // The contact is added as starred, so the first tap on the favourite button turns it off.
        ann = ContactsProviderStub.install().addContact("Ann Lee", new String[] { "+1 555-0100" }, new String[0], true,
                photo.toByteArray());
        root = host.launch();
    }

    @After
    public void stop() {
        host.close();
    }

    void choose(View root, int option) {
        ((ListView) root.findViewById(R.id.phoneno)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.show_options_layout).getVisibility());
        root.findViewById(option).performClick();
        waitFor(() -> true);
    }

    @Test
    public void tappingAContactShowsItsDetailsAndOptions() {
        PhoneBookContainerActivity phonebook = host.showTab(root, PhoneBookContainerActivity.class);
        ContactsFragment contacts = (ContactsFragment) phonebook.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        waitFor(() -> contacts.contactsList.getChildCount() == 1);
        contacts.contactsList.getChildAt(0).performClick();
        waitFor(() -> phonebook.getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null);
        View details = phonebook.getSupportFragmentManager().findFragmentByTag("showDetailsFragment").getView();
        assertEquals("Ann Lee", ((TextView) details.findViewById(R.id.display_name)).getText().toString());
        assertNotEquals(R.drawable.pic_phonebook_no_image,
                shadowOf(((ImageView) details.findViewById(R.id.contact_image)).getDrawable()).getCreatedFromResId());
        ListView numbers = (ListView) details.findViewById(R.id.phoneno);
        assertEquals("Mobile", ((TextView) numbers.getChildAt(0).findViewById(R.id.number_type)).getText().toString());

        details.findViewById(R.id.fav).performClick();
        assertFalse(ContactHelper.isFavourite(host.app, "" + ann));
        assertEquals(android.R.drawable.btn_star_big_off, shadowOf(details.findViewById(R.id.fav).getBackground()).getCreatedFromResId());

        choose(details, R.id.sms_button);
        Intent sms = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The number "+1 555-0100" is reduced to its digits, 15550100, for both SMS and chat.
        assertEquals("smsto:15550100", sms.getDataString());
        // Choosing an option also closes the options panel.
        assertEquals(View.GONE, details.findViewById(R.id.show_options_layout).getVisibility());
        choose(details, R.id.ims_button);
        Intent chat = shadowOf(host.app).getNextStartedActivity();
        assertEquals("com.elvalio.itelmobiledialer.ims.SendMessageActivity", chat.getComponent().getClassName());
        assertEquals("15550100", chat.getStringExtra("number"));
        details.findViewById(R.id.edit).performClick();
        assertEquals(Intent.ACTION_EDIT, shadowOf(host.app).getNextStartedActivity().getAction());

        // Back first hides the options, then leaves the details.
        numbers.getChildAt(0).performClick();
        phonebook.onBackPressed();
        // The first back press only hides the reopened options; the second removes the details
        // fragment.
        assertEquals(View.GONE, details.findViewById(R.id.show_options_layout).getVisibility());
        phonebook.onBackPressed();
        // The restored search text loads the contacts again.
        waitFor(() -> phonebook.getSupportFragmentManager().findFragmentByTag("showDetailsFragment") == null
                && contacts.contactsList.getChildCount() == 1);

        // A call opens the call screen, and the details close.
        contacts.contactsList.getChildAt(0).performClick();
        waitFor(() -> phonebook.getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null);
        choose(phonebook.getSupportFragmentManager().findFragmentByTag("showDetailsFragment").getView(), R.id.call_button);
        assertEquals("15550100", shadowOf(host.app).getNextStartedActivity().getStringExtra("number"));
        // Placing a call starts the call screen with the number and then removes the details
        // fragment.
        waitFor(() -> phonebook.getSupportFragmentManager().findFragmentByTag("showDetailsFragment") == null);
    }

    @Test
    public void detailsActivityShowsTheContactFromItsIntent() {
        // The standalone activity finds the contact from the name and _id extras.
        Intent intent = new Intent(host.app, ShowDetailsActivity.class).putExtra("name", "Ann Lee").putExtra("_id", ann);
        ShowDetailsActivity details = host.open(ShowDetailsActivity.class, intent);
        View view = details.getWindow().getDecorView();
        assertEquals("Ann Lee", ((TextView) view.findViewById(R.id.display_name)).getText().toString());
        view.findViewById(R.id.fav).performClick();
        assertFalse(ContactHelper.isFavourite(host.app, "" + ann));
        waitFor(() -> details.phoneNumberList.getChildCount() == 1);
        choose(view, R.id.sms_button);
        assertEquals("smsto:15550100", shadowOf(host.app).getNextStartedActivity().getDataString());
        // Sending an SMS from the standalone activity also finishes it.
        assertTrue(details.isFinishing());

        ShowDetailsActivity other = host.open(ShowDetailsActivity.class, intent);
        // A DIALPAD_ACTION broadcast on the application's local broadcast manager finishes an open
        // details activity.
        LocalBroadcastManager.getInstance(host.app).sendBroadcast(new Intent(DialerService.DIALPAD_ACTION));
        waitFor(() -> other.isFinishing());
    }
}
