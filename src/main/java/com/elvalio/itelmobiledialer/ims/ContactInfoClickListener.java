/*
 * Works out which numbers to show and passes them to SendMessageActivity.showGroupMembersDialog.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** The bar with the name: the members dialog for a group, or the contact alone for a one-to-one chat. */
final class ContactInfoClickListener implements View.OnClickListener {

    final SendMessageActivity activity;

    ContactInfoClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        String[] members;
        if (!SendMessageActivity.isGroup) {
            members = new String[] { SendMessageActivity.contactNumber };
        } else if (SendMessageActivity.groupId == null) {
            members = activity.selectedNumbers;
        } else {
            members = activity.contactManager.getGroupMembers(SendMessageActivity.groupId);
        }
        SendMessageActivity.showGroupMembersDialog(activity, members);
    }
}
