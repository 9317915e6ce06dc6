/*
 * Starts IMSPeopleSelectionActivity for a result under request 1001, and the answer returns to
 * SendMessageActivity.onActivityResult.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/** Picks people to add: to this group, or with the contact into a new group (request 1001). */
final class AddPeopleClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    AddPeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
        // A one-to-one chat asks for a group name, since its pick makes a new group; an existing
        // group does not.
        intent.putExtra("showgroupname", !SendMessageActivity.isGroup);
        activity.startActivityForResult(intent, 1001);
    }
}
