/*
 * One listener class for two history fragments. Exactly one of its two fields is set, depending on
 * which constructor was used, and onClick branches on that.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Opens the people selection for a new group from a history page.
 */
final class CreateGroupClickListener implements View.OnClickListener {

    final ImsHistoryFragment historyFragment;
    final IMSHistoryFragment groupFragment;

    CreateGroupClickListener(ImsHistoryFragment fragment) {
        historyFragment = fragment;
        groupFragment = null;
    }

    CreateGroupClickListener(IMSHistoryFragment fragment) {
        historyFragment = null;
        groupFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // ImsHistoryFragment opens the picker itself. For IMSHistoryFragment the picker is started
        // here, asking for a group name, and request 1001 returns to that fragment's
        // onActivityResult.
        if (historyFragment != null) {
            ImsHistoryFragment.openPeopleSelection(historyFragment);
        } else {
            Intent intent = new Intent(groupFragment.getActivity(), IMSPeopleSelectionActivity.class);
            intent.putExtra("showgroupname", true);
            groupFragment.startActivityForResult(intent, 1001);
        }
    }
}
