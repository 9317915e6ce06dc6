/*
 * A checkbox listener for group history rows that keeps the fragment's selectedGroupIds in step
 * with each row's check state.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Adds a group messages page row's group to the selection to delete when checked, and takes it
 * out when not.
 */
final class HistoryItemCheckListener implements CompoundButton.OnCheckedChangeListener {

    final IMSHistoryCursorAdapter adapter;

    HistoryItemCheckListener(IMSHistoryCursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        View row = box;
        // Climbs from the checkbox to the ancestor view tagged with the row's
        // GroupHistoryViewHolder, which holds the group id.
        while (!(row.getTag() instanceof GroupHistoryViewHolder)) {
            row = (View) row.getParent();
        }
        String groupId = ((GroupHistoryViewHolder) row.getTag()).groupId;
        // Remove first, then add only when checked, so a repeated check never lists the same group
        // twice.
        adapter.fragment.selectedGroupIds.remove(groupId);
        if (checked) {
            adapter.fragment.selectedGroupIds.add(groupId);
        }
    }
}
