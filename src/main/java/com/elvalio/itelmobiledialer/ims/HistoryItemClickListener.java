/*
 * Starts SendMessageActivity for a history row. openChat is shared with HistoryMenuClickListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;

/**
 * Opens the conversation of a group messages page row.
 */
final class HistoryItemClickListener implements View.OnClickListener {

    final IMSHistoryCursorAdapter adapter;
    final long id;
    final String groupId;
    final String number;

    HistoryItemClickListener(IMSHistoryCursorAdapter adapter, long id, String groupId, String number) {
        this.adapter = adapter;
        this.id = id;
        this.groupId = groupId;
        this.number = number;
    }

    @Override
    public void onClick(View v) {
        openChat(adapter.fragment.getActivity(), groupId, number);
    }

    /** Opens the chat with the number, or with the group and its members when groupId is set. */
    static void openChat(Context context, String groupId, String number) {
        Intent intent = new Intent(context, SendMessageActivity.class);
        // A single chat gets only the number extra, so the chat sees no groupid. A group chat gets
        // the id plus the group's name and members.
        if (groupId == null) {
            intent.putExtra("number", number);
        } else {
            // Name and members are read from the database synchronously, before the activity
            // starts.
            CallLogDatabase database = CallLogDatabase.getInstance(context);
            intent.putExtra("groupid", groupId);
            intent.putExtra("groupname", database.getGroupName(groupId));
            intent.putExtra("selectednumbers", database.getGroupMembers(groupId));
        }
        context.startActivity(intent);
    }
}
