/*
 * A runnable for a new group chat that calls the activity's createGroup with its chosen numbers
 * and group name.
 */
package com.elvalio.itelmobiledialer.ims;

/** A new group chat: asks the softswitch to create the group of the chosen numbers. */
final class OpenOptionsTask implements Runnable {

    final SendMessageActivity activity;

    OpenOptionsTask(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The numbers and name are read from the activity when the task runs, not when it is
        // posted.
        SendMessageActivity.createGroup(activity, activity.selectedNumbers, activity.groupName);
    }
}
