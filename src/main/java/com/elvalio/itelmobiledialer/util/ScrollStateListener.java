/*
 * Records the list's current scroll state so that its adapter can read it with getScrollState.
 * When a fling ends, it calls notifyDataSetChanged so that the visible rows bind again.
 */
package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Keeps a list's scroll state for its adapter, which shows no photos while the list flings, and
 * rebinds the rows once the fling ends so that their photos appear.
 */
public class ScrollStateListener implements AbsListView.OnScrollListener {

    private final BaseAdapter adapter;
    /**
     * Starts idle, so a list that has not scrolled yet counts as idle.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    public ScrollStateListener(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public int getScrollState() {
        return scrollState;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // Only leaving a fling triggers a rebind, for example fling to idle or fling to touch
        // scroll. Going from idle to touch scroll does not rebind.
        boolean wasFlinging = scrollState == SCROLL_STATE_FLING;
        scrollState = state;
        if (wasFlinging && state != SCROLL_STATE_FLING) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
