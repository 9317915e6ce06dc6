/*
 * Keeps the host's two delete selections in step with the row checkboxes. A check event climbs
 * from the box to its row's holder and drops stale events from reused rows. It then adds or
 * removes the row's key in the list that matches the row's kind.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import java.util.ArrayList;

/**
 * Adds a messages page row to the selection to delete when checked, and takes it out when not:
 * a group row by its group id, another row by its number.
 */
final class HistoryCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    final ImsHistoryAdapter adapter;
    final String groupId;

    HistoryCheckChangeListener(ImsHistoryAdapter adapter, String groupId) {
        this.adapter = adapter;
        this.groupId = groupId;
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        View row = box;
        // The box can sit deep inside the row. Climbing parents reaches the view whose tag is the
        // row's HistoryViewHolder.
        while (!(row.getTag() instanceof HistoryViewHolder)) {
            row = (View) row.getParent();
        }
        HistoryViewHolder holder = (HistoryViewHolder) row.getTag();
        if (!TextUtils.equals(groupId, holder.groupId)) {
            return; // the row shows another conversation by now
        }
        // Group rows are keyed by group id in selectedNames. Single-number rows are keyed by
        // number in selectedNumbers.
        ArrayList selection = groupId == null ? adapter.host.selectedNumbers : adapter.host.selectedNames;
        Object key = groupId == null ? holder.number : groupId;
        // Removing before adding keeps at most one copy of the key, even if the same check state
        // arrives twice.
        selection.remove(key);
        if (checked) {
            selection.add(key);
        }
    }
}
