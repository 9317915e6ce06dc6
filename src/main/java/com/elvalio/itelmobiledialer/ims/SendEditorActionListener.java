/*
 * Sends the activity's message from the keyboard: either the keyboard's send action or an enter
 * key press calls SendMessageActivity.sendMessage.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The keyboard's send key (or enter) sends the message. */
final class SendEditorActionListener implements TextView.OnEditorActionListener {

    final SendMessageActivity activity;

    SendEditorActionListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // event is null for keyboard actions, so it is checked before use; only ACTION_DOWN
        // counts, so one enter press sends once and not again on key up. Returning true consumes
        // the action; false leaves it to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND
                || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            SendMessageActivity.sendMessage(activity);
            return true;
        }
        return false;
    }
}
