/*
 * A dialog button listener that passes the text typed into the rename field to the activity's
 * group rename.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/** OK in the rename dialog: the group takes the typed name. */
final class GroupNameOkListener implements DialogInterface.OnClickListener {

    final SendMessageActivity activity;
    private final EditText input;

    GroupNameOkListener(SendMessageActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The text is read when OK is pressed, not when the listener is built. An empty field
        // passes an empty string unchanged.
        SendMessageActivity.changeGroupName(activity, input.getText().toString());
    }
}
