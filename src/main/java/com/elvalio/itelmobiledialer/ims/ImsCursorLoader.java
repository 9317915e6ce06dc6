/*
 * A database loader for the chat screen's messages, from the static group id or contact number.
 * Its size grows by 50 rows per page that ListScrollListener asks for. On delivery it records how
 * many rows arrived beyond what the adapter was showing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;

/**
 * The chat's messages, oldest first: the latest 50 for each page the chat has asked for
 * (currentMode), of its group, or else of its number. Tells the chat in cursorPosition how many
 * more rows it holds than the list showed.
 */
final class ImsCursorLoader extends DatabaseLoader {

    final SendMessageActivity activity;

    ImsCursorLoader(SendMessageActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    final Cursor query(CallLogDatabase database) {
        // Example: currentMode 1 gives 50 rows, and after two older-page loads currentMode 3 gives
        // 150.
        int rows = 50 * activity.currentMode;
        // The static group id decides the query. When it is null the chat is with
        // SendMessageActivity.contactNumber.
        String groupId = SendMessageActivity.groupId;
        return groupId != null ? database.getGroupMessages(groupId, rows) : database.getMessages(SendMessageActivity.contactNumber, rows);
    }

    @Override
    public final void deliverResult(Cursor result) {
        if (isStarted() && !isReset()) {
            // Example: the adapter showed 50 rows and the result holds 100, so cursorPosition
            // becomes 50, the count of newly loaded older rows. This is measured before super
            // hands the cursor to the adapter.
            activity.cursorPosition = result.getCount() - activity.messageAdapter.getCount();
        }
        super.deliverResult(result);
    }
}
