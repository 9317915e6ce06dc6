/*
 * A runnable that smoothly scrolls the message list to its last row.
 */
package com.elvalio.itelmobiledialer.ims;

/** Nothing older came: the list glides back to its end. */
final class ScrollToEndTask implements Runnable {

    final SendMessageActivity activity;

    ScrollToEndTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Scrolls with animation, unlike the jump in ScrollToBottomTask.
        activity.messageList.smoothScrollToPosition(activity.messageAdapter.getCount() - 1);
    }
}
