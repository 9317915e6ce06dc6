/*
 * Copies the static pendingText into forwardText and sets pickContactPending before dismissing, so
 * both are in place once the popup is gone.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** Forwards the chosen message: once the popup is gone the chat asks for a contact to send it to. */
final class ForwardOptionClickListener implements View.OnClickListener {

    final MessageOptionsPopup host;

    ForwardOptionClickListener(MessageOptionsPopup host) {
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        SendMessageActivity.forwardText = SendMessageActivity.pendingText;
        SendMessageActivity.pickContactPending = true;
        host.dismiss();
    }
}
