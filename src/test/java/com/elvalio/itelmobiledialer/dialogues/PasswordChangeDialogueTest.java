/*
 * Drives the password change dialogue after a launch. A valid change must store the new password,
 * trigger exactly one fresh registration and close the dialogue. Bad input must leave the stored
 * password as it was. The tests call the button handler directly and read the stored value from
 * the MobileDialer preferences.
 */
package com.elvalio.itelmobiledialer.dialogues;

import static com.elvalio.itelmobiledialer.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.AppHost;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasswordChangeDialogueTest {

    AppHost host;
    PasswordChangeDialogue dialogue;
    EditText oldPassword;
    EditText newPassword;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        host.launch();
        dialogue = host.open(PasswordChangeDialogue.class, null);
        oldPassword = (EditText) dialogue.findViewById(R.id.old_password);
        newPassword = (EditText) dialogue.findViewById(R.id.new_password);
    }

    @After
    public void stop() {
        host.close();
    }

    String storedPassword() {
        return dialogue.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("password", null);
    }

    @Test
    public void changeStoresTheNewPasswordAndRegistersAgain() {
        // Collecting SPLASH_ACTION intents starts before the change so that the single
        // re-registration it causes is caught.
        List<Intent> registrations = host.listen(DialerService.SPLASH_ACTION);
        // This must match the stored password, which the second test confirms holds this value.
        oldPassword.setText("PASSWORD_PLACEHOLDER");
        newPassword.setText("s3cret");
        // The click handler is called directly, with no view.
        dialogue.onChangePassword(null);
        waitFor(() -> registrations.size() == 1);
        assertEquals("s3cret", storedPassword());
        assertTrue(SIPProvider.registered);
        assertTrue(dialogue.isFinishing());
    }

    @Test
    public void wrongOldPasswordOrEmptyFieldClearsBothFields() {
        // Two refusals in a row, an old password that does not match and an empty new one. Each
        // must show the toast, empty both fields and keep the stored password.
        for (String[] typed : new String[][] { { "wrong", "s3cret" }, { "PASSWORD_PLACEHOLDER", "" } }) {
            oldPassword.setText(typed[0]);
            newPassword.setText(typed[1]);
            dialogue.onChangePassword(null);
            assertEquals(dialogue.getString(R.string.invalid_password_alert), ShadowToast.getTextOfLatestToast());
            // Joining the two fields gives an empty string only when both are empty.
            assertEquals("", oldPassword.getText().toString() + newPassword.getText());
            assertEquals("PASSWORD_PLACEHOLDER", storedPassword());
        }
    }
}
