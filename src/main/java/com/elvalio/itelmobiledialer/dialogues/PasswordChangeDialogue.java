/*
 * Changes the password kept under the "password" key of the private "MobileDialer" preferences.
 * onChangePassword requires both fields to be filled and the old entry to match the stored value.
 * On success it saves the new password, sends a local broadcast carrying a "start_registration"
 * extra and closes. On failure it shows an alert and clears both fields. onCancel closes without
 * saving anything.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

public class PasswordChangeDialogue extends Activity
{
    private EditText passwordField, old_passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, and the left icon drawable is
        // set only once the content is in place.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialogue_password_change);
        setTitle(R.string.change_password_title);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

        passwordField = (EditText) findViewById(R.id.new_password);

        old_passwordField = (EditText) findViewById(R.id.old_password);

    }

    public void onCancel(View view)
    {
        finish();
    }

    public void onChangePassword(View view)
    {
        String old_password = old_passwordField.getText().toString();
        String new_password = passwordField.getText().toString();
        boolean success = old_passwordField.getText().length() != 0 && passwordField.getText().length() != 0;
        if (success)
        {
            // When no password is stored, the default is the new-password text, so the check then
            // passes only when the old and new entries are equal.
            String current_password = getSharedPreferences("MobileDialer", MODE_PRIVATE).getString("password",passwordField.getText().toString());
            success = current_password.equals(old_passwordField.getText().toString());
        }
        if (success)
        {
            // commit writes synchronously, so the new value is stored before the registration
            // broadcast goes out.
            getSharedPreferences("MobileDialer", MODE_PRIVATE).edit().putString("password", new_password).commit();
            sendRegistrationIntent();
            finish();
        } else
        {
            Toast.makeText(this, R.string.invalid_password_alert, Toast.LENGTH_SHORT).show();
            // Both fields are emptied on failure, so the next attempt starts from blank input.
            old_passwordField.setText("");
            passwordField.setText("");
        }
    }

    private synchronized void sendRegistrationIntent() {
        Intent registration_intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        registration_intent.putExtra("start_registration", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registration_intent);
    }
}
