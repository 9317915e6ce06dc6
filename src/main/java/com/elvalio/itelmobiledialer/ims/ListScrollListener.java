/*
 * A scroll listener for the message list that pauses thumbnails during flings and loads older
 * messages at the top.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/**
 * Thumbnails wait while the list flings. When the list comes to rest at its top and the loaded
 * pages are full, the next 50 older messages load.
 */
final class ListScrollListener implements AbsListView.OnScrollListener {

    final SendMessageActivity activity;

    ListScrollListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        activity.imageLoader.setPauseWork(scrollState == SCROLL_STATE_FLING);
        // All pages loaded so far must be full. Example: currentMode 2 and 100 rows loads a third
        // page, but 80 rows means nothing older is left, so nothing loads.
        if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0
                && activity.messageAdapter.getCount() >= 50 * activity.currentMode) {
            SendMessageActivity.markLoadRequested(activity);
            activity.currentMode++;
            // Restarting builds a new ImsCursorLoader, which reads the raised currentMode and
            // queries 50 more rows.
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
