/*
 * Deletes the message chosen in the chat screen when the popup's delete button is tapped, then
 * shows a short toast and closes the popup. The message is identified only through static fields
 * on SendMessageActivity, which are read at click time.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

final class DeleteOptionClickListener implements View.OnClickListener {
    /**
     * The popup that owns the button; it supplies the database handle, the context for the toast,
     * and the dismiss call.
     */
    final MessageOptionsPopup host;

    DeleteOptionClickListener(MessageOptionsPopup popup) {
        this.host = popup;
    }

    @Override
    public final void onClick(View view) {
        // pendingId is unboxed here, so it must already be set when the popup is shown. In a group
        // chat, groupId picks the conversation; otherwise pendingText is passed.
        if(SendMessageActivity.isGroup) {
            host.chatManager.deleteGroupMessage(SendMessageActivity.groupId, SendMessageActivity.pendingId.longValue());
        }
        else {
            host.chatManager.deleteMessage(SendMessageActivity.pendingText, SendMessageActivity.pendingId.longValue());
        }

        Toast.makeText(host.context, R.string.deleted, Toast.LENGTH_SHORT).show();
        host.dismiss();
    }
}
