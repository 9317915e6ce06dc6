/*
 * Dialog button handler that reads an email address from the dialog's text field and opens an
 * ACTION_SEND chooser with the invite subject and body from string resources.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class EmailInviteListener implements DialogInterface.OnClickListener {

    final InviteFriendsActivity activity;

    EmailInviteListener(final InviteFriendsActivity activity, EditText text) {
        this.activity = activity;
        this.input = text;
    }

    final EditText input;

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {

        String address = input.getText().toString();

        // An empty field closes the dialog without sending anything.
        if (address.length() == 0) {
            return;
        }

        String[] to = new String[1];
        to[0] = address;
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.email_content));
        // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a
        // one-element array.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        activity.startActivity(emailIntent);

    }
}
