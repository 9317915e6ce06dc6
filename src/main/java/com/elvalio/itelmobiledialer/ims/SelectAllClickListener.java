/*
 * Rebuilds a history fragment's selection from its cursor when the select-all box is clicked. The
 * selection sets are first cleared, then refilled from every row if the box is now checked, and
 * finally the adapter is told to redraw. One of two fragment kinds is served, fixed by the
 * constructor used.
 */
package com.elvalio.itelmobiledialer.ims;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;

/**
 * Checks every row of a history page, or none, as the select-all box is checked or not.
 */
final class SelectAllClickListener implements View.OnClickListener {

    final ImsHistoryFragment historyFragment;
    final IMSHistoryFragment groupFragment;

    SelectAllClickListener(ImsHistoryFragment fragment) {
        historyFragment = fragment;
        groupFragment = null;
    }

    SelectAllClickListener(IMSHistoryFragment fragment) {
        historyFragment = null;
        groupFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A CheckBox has already toggled when its click listener runs, so this is the new state.
        boolean all = ((CheckBox) v).isChecked();
        if (historyFragment != null) {
            historyFragment.selectedNumbers.clear();
            historyFragment.selectedNames.clear();
            Cursor cursor = historyFragment.cursor;
            // Starting at -1 makes the first moveToNext land on row 0; when all is false the body
            // never runs, so unchecking leaves the selection empty.
            for (cursor.moveToPosition(-1); all && cursor.moveToNext();) {
                String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
                // Rows with a null groupid are selected by their number; the others by their
                // groupid, which goes into selectedNames.
                if (groupId == null) {
                    historyFragment.selectedNumbers.add(cursor.getString(cursor.getColumnIndex("number")));
                } else {
                    historyFragment.selectedNames.add(groupId);
                }
            }
            historyFragment.historyAdapter.notifyDataSetChanged();
        } else {
            groupFragment.selectedGroupIds.clear();
            Cursor cursor = groupFragment.cursor;
            for (cursor.moveToPosition(-1); all && cursor.moveToNext();) {
                groupFragment.selectedGroupIds.add(cursor.getString(cursor.getColumnIndex("groupid")));
            }
            groupFragment.adapter.notifyDataSetChanged();
        }
    }
}
