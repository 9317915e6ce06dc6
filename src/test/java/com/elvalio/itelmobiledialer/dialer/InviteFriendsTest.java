/*
 * Robolectric tests of the invite-friends screen, reached from the More tab. Setup seeds four
 * contacts, opens the screen with the intent from MorePageTest.tap and waits for the three
 * contacts that have phone numbers. SMS invites are checked through the shadow SmsManager's last
 * sent message, and email invites through the ACTION_SEND activity intent. A checked contact with
 * several numbers goes through ConfirmDialogue to pick one.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.AppHost;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;

import contacts.ContactsProviderStub;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    AppHost host;
    InviteFriendsActivity invite;
    ListView list;

    /** Three contacts with numbers (Anna with a photo, Bob with two numbers) and one without. */
    @Before
    public void start() throws Exception {
        host = new AppHost();
        // The default SmsManager keeps the last sent message, so clearing it makes the later
        // assertNull checks meaningful.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        ContactsProviderStub contacts = ContactsProviderStub.install();
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // Anna's number includes a plus sign, spaces and a dash, and she is the only contact with
        // a photo.
        contacts.addContact("Anna", new String[] { "+880 1711-000001" }, new String[] { "anna@example.org" }, false, photo.toByteArray());
        contacts.addContact("Bob", new String[] { "01711000002", "01711000003" }, new String[] { "bob@example.org" }, false, null);
        contacts.addContact("Carl", new String[] { "01711000004" }, new String[0], false, null);
        // Dora has an email but no phone number, so the list leaves her out.
        contacts.addContact("Dora", new String[0], new String[] { "dora@example.org" }, false, null);
        MorePageActivity more = host.showTab(host.launch(), MorePageActivity.class);
        // Position 2 on the More page opens the invite screen.
        invite = host.open(InviteFriendsActivity.class, MorePageTest.tap(more, 2));
        list = (ListView) invite.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @After
    public void stop() {
        host.close();
    }

    View row(int position) {
        // Builds a fresh row view from the adapter, so rows can be read and clicked without a
        // laid-out list.
        return list.getAdapter().getView(position, null, list);
    }

    /** Presses an invite button and the dialog's send button, with the text typed if it asks for one. */
    void invite(int button, String typed) {
        invite.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null text means the dialog has no input field and the send uses the checked contacts.
        if (typed != null) {
            ((EditText) shadowOf(dialog).getView()).setText(typed);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the sends run before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String lastSmsTo() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress();
    }

    @Test
    public void listSearchAndInvitesToTypedAddresses() {
        assertNotEquals(R.drawable.pic_phonebook_no_image,
                shadowOf(((ImageView) row(0).findViewById(R.id.contact_image)).getDrawable()).getCreatedFromResId());
        ((EditText) invite.findViewById(R.id.searchText)).setText("bo");
        // The text "bo" matches only Bob.
        waitFor(() -> list.getAdapter().getCount() == 1);

        invite(R.id.invite_by_sms, "01711000009");
        assertEquals("01711000009", lastSmsTo());
        // The SMS body is the app's sms_content string.
        assertEquals(invite.getString(R.string.sms_content), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        invite(R.id.invite_by_email, "eve@example.org");
        Intent email = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] { "eve@example.org" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void invitesToCheckedContacts() {
        // Checks all three listed contacts: Anna, Bob and Carl.
        for (int position = 0; position < 3; position++) {
            ((CheckBox) row(position).findViewById(R.id.invite)).performClick();
        }
        invite(R.id.invite_by_sms, null);
        // Carl's only number is the last one sent straight away, while Bob's two numbers open a
        // ConfirmDialogue to choose from.
        assertEquals("01711000004", lastSmsTo());
        Intent choose = shadowOf(host.app).getNextStartedActivity();
        ConfirmDialogue numbers = host.open(ConfirmDialogue.class, choose);
        ListView rows = (ListView) numbers.findViewById(R.id.number_list);
        ((CheckBox) rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_select)).performClick();
        // Checking the second entry and confirming sends Bob's second number.
        numbers.findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01711000003", lastSmsTo());

        invite(R.id.invite_by_email, null);
        Intent email = shadowOf(host.app).getNextStartedActivity();
        // Carl has no email address, so only Anna and Bob are addressed.
        assertArrayEquals(new String[] { "anna@example.org", "bob@example.org" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void emptyInputSendsNothing() {
        invite(R.id.invite_by_sms, "");
        invite(R.id.invite_by_email, "");
        // Empty typed text sends no SMS and starts no email activity.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }
}
