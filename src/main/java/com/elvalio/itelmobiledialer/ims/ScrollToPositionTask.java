/*
 * Points the activity's message list at the row index held in displayPosition when run, so the
 * list can be moved back after its rows change.
 */
package com.elvalio.itelmobiledialer.ims;

/** After older messages came in above: the list stays at the message that was on top. */
final class ScrollToPositionTask implements Runnable {

    final SendMessageActivity activity;

    ScrollToPositionTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.messageList.setSelection(activity.displayPosition);
    }
}
