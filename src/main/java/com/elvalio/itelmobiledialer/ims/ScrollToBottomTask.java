/*
 * A runnable that jumps the message list to its last row.
 */
package com.elvalio.itelmobiledialer.ims;

/** After our own send: the list shows its last message. */
final class ScrollToBottomTask implements Runnable {

    final SendMessageActivity activity;

    ScrollToBottomTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Jumps straight to the last row, at index count minus 1, without animation.
        activity.messageList.setSelection(activity.messageAdapter.getCount() - 1);
    }
}
