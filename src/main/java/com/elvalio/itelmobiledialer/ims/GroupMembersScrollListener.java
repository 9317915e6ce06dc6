/*
 * A scroll listener for the members list that holds back the fragment's image loading during
 * flings.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.AbsListView;

/** Pictures wait while the members list flings. */
final class GroupMembersScrollListener implements AbsListView.OnScrollListener {

    final GroupMembersFragment fragment;

    GroupMembersScrollListener(GroupMembersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Work pauses only while the list flings. A finger drag or an idle list resumes it, so
        // pictures load once the list slows or stops.
        fragment.imageLoader.setPauseWork(scrollState == SCROLL_STATE_FLING);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
