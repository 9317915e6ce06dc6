/*
 * Runs when dialog 102's send button is pressed: it queries each selected contact id for its email
 * addresses. A contact with several addresses gives all of them, and one with none adds nothing.
 * If no address is found the method returns without sending. Otherwise one ACTION_SEND intent
 * carries the subject, text and every address, and the user's chosen app sends it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;

/**
 * Dialog 102's send button: hands one invite email to the checked contacts' addresses to another
 * app via ACTION_SEND. Contacts without an address are left out.
 */
final class CheckedEmailInviteListener implements DialogInterface.OnClickListener {

    final InviteFriendsActivity activity;

    CheckedEmailInviteListener(final InviteFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        ArrayList addresses = new ArrayList();
        for (Object id : activity.selectedIds) {
            Cursor cursor = activity.getContentResolver().query(Email.CONTENT_URI, new String[] { Email.ADDRESS },
                    Email.CONTACT_ID + " = ?", new String[] { String.valueOf(id) }, null);
            // A null cursor is treated as no addresses, so that contact is skipped.
            while (cursor != null && cursor.moveToNext()) {
                addresses.add(cursor.getString(0));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // No intent is started without recipients.
        if (addresses.size() == 0) {
            return;
        }
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.email_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.email_content));
        // EXTRA_EMAIL takes a String array, hence the copy into one.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, (String[]) addresses.toArray(new String[0]));
        activity.startActivity(emailIntent);
    }
}
