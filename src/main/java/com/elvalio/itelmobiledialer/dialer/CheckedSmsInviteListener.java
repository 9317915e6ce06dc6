/*
 * Sends the SMS invite to the contacts checked on the invite page when the dialog's positive
 * button is pressed. For each selected id it asks the contacts provider for that contact's phone
 * numbers. A contact with one number joins a shared batch; a contact with several opens
 * ConfirmDialogue with the name, the numbers and the message text; a contact with none is skipped.
 * The batch then goes as one local sendsms broadcast to DialerService's GUI action.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

import java.util.ArrayList;

/**
 * Dialog 101's send button: the SMS invite goes to each checked contact's number through the
 * dialer service; for a contact with several numbers, ConfirmDialogue asks which.
 */
final class CheckedSmsInviteListener implements DialogInterface.OnClickListener {

    final InviteFriendsActivity activity;

    CheckedSmsInviteListener(final InviteFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        String text = activity.getString(R.string.sms_content);
        ArrayList destinations = new ArrayList();
        for (Object id : activity.selectedIds) {
            ArrayList numbers = new ArrayList();
            String name = null;
            // Looks up every phone row of one contact; the projection order makes column 0 the
            // number and column 1 the display name, the indexes read below.
            Cursor cursor = activity.getContentResolver().query(Phone.CONTENT_URI,
                    new String[] { Phone.NUMBER, Phone.DISPLAY_NAME }, Phone.CONTACT_ID + " = ?",
                    new String[] { String.valueOf(id) }, null);
            while (cursor != null && cursor.moveToNext()) {
                numbers.add(cursor.getString(0));
                // Overwritten on each row, so name ends as the last row's display name.
                name = cursor.getString(1);
            }
            if (cursor != null) {
                cursor.close();
            }
            // Example: three checked contacts with 1, 2 and 0 numbers give one batched destination
            // and one ConfirmDialogue, and the third is passed over silently.
            if (numbers.size() == 1) {
                destinations.add(numbers.get(0));
            } else if (numbers.size() > 1) {
                activity.startActivity(new Intent(activity, ConfirmDialogue.class).putExtra("name", name)
                        .putExtra("numbers", (String[]) numbers.toArray(new String[0])).putExtra("compose", text));
            }
        }
        // With no single-number contacts, nothing is broadcast; only the dialogues, if any, were
        // opened.
        if (destinations.size() > 0) {
            Intent intent = new Intent(DialerService.GUI_ACTION);
            intent.putExtra("sendsms", "");
            intent.putExtra("to1", (String[]) destinations.toArray(new String[0]));
            intent.putExtra("compose", text);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }
}
