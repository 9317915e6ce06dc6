/*
 * A broadcast receiver that reloads the messages page whenever it receives a broadcast.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Loads the messages page again on any news of messages, groups or presence.
 */
final class MessageReceiver extends BroadcastReceiver {

    final ImsHistoryFragment fragment;

    MessageReceiver(ImsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Restarting, not just reloading, builds a new HistoryLoader. That loader picks up the
        // fragment's current search text and row count.
        fragment.getLoaderManager().restartLoader(0, null, fragment);
    }
}
