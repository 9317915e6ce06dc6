/*
 * Copies the dialog's input text into the fragment's statusText view and then calls postStatus.
 * The order matters: postStatus is called only once the new text is in place in the view.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Takes the note typed in the status dialog and posts the status.
 */
final class StatusDialogOkListener implements DialogInterface.OnClickListener {

    final ImsStatusFragment fragment;
    final EditText inputBox;

    StatusDialogOkListener(ImsStatusFragment fragment, EditText inputBox) {
        this.fragment = fragment;
        this.inputBox = inputBox;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.statusText.setText(inputBox.getText().toString());
        fragment.postStatus();
    }
}
