/*
 * A click listener that opens IMSPeopleSelectionActivity for the current group and waits for its
 * result.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/** Picks members to remove from this group (request 1002); the picker is given the group id. */
final class RemovePeopleClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    RemovePeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
        // With a groupid, PeopleLoader lists only this group's members instead of all contacts and
        // users.
        intent.putExtra("groupid", SendMessageActivity.groupId);
        // Request code 1002 marks this result when it comes back to the activity.
        activity.startActivityForResult(intent, 1002);
    }
}
