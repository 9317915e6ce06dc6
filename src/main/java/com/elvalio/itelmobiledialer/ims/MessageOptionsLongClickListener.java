/*
 * A long-click listener on a message. It stores the message's id and text in the activity's static
 * fields and places the options popup at the message.
 */
package com.elvalio.itelmobiledialer.ims;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

/** A long press on a message: keeps it for the options and shows them by the message. */
final class MessageOptionsLongClickListener implements View.OnLongClickListener {

    final ChatMessageAdapter owner;
    private final long id;
    private final String content;

    MessageOptionsLongClickListener(ChatMessageAdapter adapter, long id, String content) {
        this.owner = adapter;
        this.id = id;
        this.content = content;
    }

    @Override
    public final boolean onLongClick(View anchor) {
        SendMessageActivity activity = owner.activity;
        // The choice is held in static fields, so the popup's actions read it after this listener
        // returns.
        SendMessageActivity.pendingId = id;
        SendMessageActivity.pendingText = content;
        Rect bounds = SendMessageActivity.getViewBounds(anchor);
        // Example: the message's top is 40 and the offset is -100, so top is -60, below marginPx.
        // The popup then goes marginPx beneath the message's bottom instead.
        int top = bounds.top + activity.popupOffsetY;
        // The x position is clamped to at least marginPx, so a message near the left edge still
        // shows the popup on screen.
        activity.popup.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(activity.marginPx, bounds.centerX() + activity.popupOffsetX),
                top < activity.marginPx ? bounds.bottom + activity.marginPx : top);
        // Returning true consumes the long press, so no click follows.
        return true;
    }
}
