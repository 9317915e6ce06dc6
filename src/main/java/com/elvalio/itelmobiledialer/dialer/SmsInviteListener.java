/*
 * Dialog button handler that reads a phone number from the dialog's text field and sends an SMS
 * invite request as a local broadcast for the dialer GUI.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class SmsInviteListener implements DialogInterface.OnClickListener {

    final InviteFriendsActivity activity;

    SmsInviteListener(final InviteFriendsActivity activity, EditText text) {
        this.activity = activity;
        this.input = text;
    }

    final EditText input;

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {

        String number = input.getText().toString();

        // An empty field closes the dialog without sending anything.
        if (number.length() == 0) {
            return;
        }

        String[] destinations = new String[1];
        destinations[0] = number;
        // The number goes in a one-element array under "to1", and the invite text from sms_content
        // under "compose"; the "sendsms" extra has an empty value.
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("sendsms", "");
        intent.putExtra("to1", destinations);
        intent.putExtra("compose", activity.getString(R.string.sms_content));
        // sending local broadcast
        android.support.v4.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

    }
}
