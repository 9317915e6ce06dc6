/*
 * Each messageintent broadcast goes through four independent checks, so one intent can update
 * several things at once. The static groupId is read once at the start. As a result, a group
 * created during this same call is not yet used by the later group-change and read-marking steps.
 * All database work goes through the activity's contactManager.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.playStar.Platinum.dia.R;

/**
 * The chat's ear on messageintent: registration (title and indicator), the group it waits for,
 * changes to its group, and new messages, which the open chat marks read. The list itself
 * reloads when the database changes.
 */
final class ChatMessageReceiver extends BroadcastReceiver {

    final SendMessageActivity activity;

    ChatMessageReceiver(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        CallLogDatabase db = activity.contactManager;
        String groupId = SendMessageActivity.groupId;
        if (intent.hasExtra(DialerService.EXTRA_REGISTERED)) {
            activity.postTitle(ITelMobileDialerGUI.titleText);
            activity.setActiveIndicator(intent.getBooleanExtra(DialerService.EXTRA_REGISTERED, false));
        }
        // A new group id is accepted only while this screen has none and its input is still
        // disabled. Once the id is set, the input opens and loader 0 restarts, now for that group.
        if (intent.hasExtra(DialerService.EXTRA_GROUP_CREATED) && groupId == null && !activity.messageInput.isEnabled()) {
            // Kept as this screen's own too, for when it comes back after the answer came in its absence.
            SendMessageActivity.groupId = activity.ownGroupId = intent.getStringExtra(DialerService.EXTRA_GROUP_CREATED);
            activity.messageInput.setEnabled(true);
            activity.messageInput.setHint(null);
            activity.getSupportLoaderManager().restartLoader(0, null, activity);
        }
        // equals is called on the stored id, so an intent without the changed-group extra never
        // matches.
        if (groupId != null && groupId.equals(intent.getStringExtra(DialerService.EXTRA_GROUP_CHANGED))) {
            activity.groupName = db.getGroupName(groupId);
            activity.nameView.setText(activity.groupName);
            activity.selectedNumbers = db.getGroupMembers(groupId);
            activity.updateParticipantInfo();
            // A send permission of 1 shows the sending controls; any other value hides the menu
            // button and the input area.
            if (db.getSendPermission(groupId) == 1) {
                SendMessageActivity.showSendingControls(activity);
            } else {
                activity.menuButton.setVisibility(View.GONE);
                activity.findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
            }
        }
        // Messages are marked read when the intent carries changestatus or isResumed is set. A
        // group is marked by its id and a one-to-one chat by contactNumber. A group still waiting
        // for its id marks nothing.
        if (intent.hasExtra("changestatus") || SendMessageActivity.isResumed) {
            if (groupId != null) {
                db.markGroupMessagesRead(groupId);
            } else if (!SendMessageActivity.isGroup) {
                db.markMessagesRead(SendMessageActivity.contactNumber);
            }
        }
    }
}
