/*
 * Opens an alert dialog with an edit box. OK hands the box to GroupNameOkListener to read, and
 * Cancel only closes the dialog.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/** Asks for a new name for this group. */
final class ChangeGroupNameClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    ChangeGroupNameClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        EditText input = new EditText(activity);
        // The box is prefilled, so the user edits the current name instead of typing it again.
        input.setText(activity.groupName);
        new AlertDialog.Builder(activity).setTitle(R.string.change_group_name).setView(input)
                .setPositiveButton(android.R.string.ok, new GroupNameOkListener(activity, input))
                .setNegativeButton(R.string.cancel, null).show();
    }
}
