/*
 * A text watcher on the input field that swaps which buttons show, using only whether the field is
 * empty.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/** With text in the input the send button shows; without, the file and sound buttons do. */
final class MessageTextWatcher implements TextWatcher {

    final SendMessageActivity activity;

    MessageTextWatcher(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable text) {
        // The first character typed shows send and hides sound and file transfer. Clearing the
        // field reverses that.
        boolean empty = text.length() == 0;
        activity.sendButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        activity.soundButton.setVisibility(empty ? View.VISIBLE : View.GONE);
        // The file transfer button is looked up on every change, since the activity keeps no field
        // for it.
        activity.findViewById(R.id.button_filetransfer).setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
