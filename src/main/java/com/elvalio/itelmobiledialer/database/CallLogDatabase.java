/*
 * Keeps one SQLite file, shared through a singleton, with four tables: one-to-one messages, group
 * messages, groups and presence. Every write that changes messages, groups or presence calls
 * changed(), which notifies MESSAGES_URI so that observers reload. The history queries are built
 * from the two per-conversation selects, combined and filtered by a LIKE search. Reads go through
 * getReadableDatabase and writes through getWritableDatabase of the same helper, and callers own
 * and must close the cursors returned.
 */
package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.util.ContactHelper;

import java.util.Collections;

/**
 * Instant messages, group messages, groups and the presence of other users. messagetype is 0 for
 * outgoing and 1 for incoming; deliverystatus is 200 delivered, 404 failed, 1000 receiving, and
 * anything else sending.
 */
public class CallLogDatabase extends SQLiteOpenHelper {

    /** Every change to the messages is announced on this address, so open lists reload. */
    public static final Uri MESSAGES_URI = Uri.parse("content://com.elvalio.itelmobiledialer.messages");

    /** The latest message of each one-to-one conversation, with a null groupid. */
    private static final String CONVERSATIONS = "SELECT _id, number, messagecontent, messagetype, MAX(date) AS date, "
            + "deliverystatus, NULL AS groupid FROM messages GROUP BY number";
    /** The latest message of each group conversation. */
    private static final String GROUP_CONVERSATIONS = "SELECT _id, number, messagecontent, messagetype, MAX(date) AS date, "
            + "deliverystatus, groupid FROM groupmessages GROUP BY groupid";

    private static CallLogDatabase instance;
    private final Context context;

    public static synchronized CallLogDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CallLogDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private CallLogDatabase(Context context) {
        // Version 1 with an empty onUpgrade: any schema change needs both the number and onUpgrade
        // raised together.
        super(context, "messages.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, messagecontent TEXT, "
                + "messagetype INTEGER, date INTEGER, deliverystatus INTEGER, isread INTEGER NOT NULL DEFAULT 0, callid TEXT)");
        db.execSQL("CREATE TABLE groupmessages (_id INTEGER PRIMARY KEY AUTOINCREMENT, groupid TEXT, number TEXT, "
                + "messagecontent TEXT, messagetype INTEGER, date INTEGER, deliverystatus INTEGER, "
                + "isread INTEGER NOT NULL DEFAULT 0, callid TEXT)");
        db.execSQL("CREATE TABLE groups (groupid TEXT PRIMARY KEY, groupname TEXT, members TEXT, isadmin INTEGER, "
                + "isactive INTEGER)");
        // number is UNIQUE, so updatePresence's update-or-insert keeps at most one row per user.
        db.execSQL("CREATE TABLE presence (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, "
                + "presencestate INTEGER, presencenote TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Every presence row: _id, number, presencestate, presencenote. */
    public Cursor getPresence() {
        return getReadableDatabase().query("presence", new String[] { "_id", "number", "presencestate", "presencenote" },
                null, null, null, null, null);
    }

    /** The digits of a number, the form it is stored and sent in; null stays null. */
    public String normalizeNumber(String number) {
        return number == null ? null : number.replaceAll("\\D", "");
    }

    private void changed() {
        context.getContentResolver().notifyChange(MESSAGES_URI, null);
    }

    /** Stores a one-to-one message (type 0 out, 1 in; an outgoing one counts as read). */
    public long insertMessage(String number, String content, int type, int status, String callId) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        return insert("messages", values, content, type, status, callId);
    }

    /** Stores a group message; number is the sender of an incoming one. */
    public long insertGroupMessage(String groupId, String number, String content, int type, int status, String callId) {
        ContentValues values = new ContentValues();
        values.put("groupid", groupId);
        values.put("number", number);
        return insert("groupmessages", values, content, type, status, callId);
    }

    /**
     * Shared by both insert methods: it fills the common columns into the values the caller
     * started, then notifies once the row is written. An outgoing message (type 0) is stored
     * already read, so it never counts as unread; date is taken from the device clock at insert
     * time.
     */
    private long insert(String table, ContentValues values, String content, int type, int status, String callId) {
        values.put("messagecontent", content);
        values.put("messagetype", type);
        values.put("date", System.currentTimeMillis());
        values.put("deliverystatus", status);
        values.put("isread", type == 0 ? 1 : 0);
        values.put("callid", callId);
        long id = getWritableDatabase().insert(table, null, values);
        changed();
        return id;
    }

    /** Sets the delivery state of the message sent or received under this Call-ID. */
    public void setDeliveryStatus(String callId, int status) {
        ContentValues values = new ContentValues();
        values.put("deliverystatus", status);
        // A Call-ID may belong to either table, so both are updated; observers are notified even
        // when no row matched.
        getWritableDatabase().update("messages", values, "callid = ?", new String[] { callId });
        getWritableDatabase().update("groupmessages", values, "callid = ?", new String[] { callId });
        changed();
    }

    /** The latest messages of a conversation, oldest first: limit rows at most. */
    public Cursor getMessages(String number, int limit) {
        return latest("messages", "number", number, limit);
    }

    public Cursor getGroupMessages(String groupId, int limit) {
        return latest("groupmessages", "groupid", groupId, limit);
    }

    /**
     * The inner query takes the newest limit rows and the outer one turns them oldest first: with
     * 50 rows and limit 20, rows 31 to 50 come back in order. A null value is sent as an empty
     * string, which matches only rows stored with an empty key.
     */
    private Cursor latest(String table, String column, String value, int limit) {
        return getReadableDatabase().rawQuery("SELECT * FROM (SELECT * FROM " + table + " WHERE " + column
                + " = ? ORDER BY date DESC, _id DESC LIMIT ?) ORDER BY date, _id",
                new String[] { value == null ? "" : value, String.valueOf(limit) });
    }

    public void markMessagesRead(String number) {
        markRead("messages", "number", number);
    }

    public void markGroupMessagesRead(String groupId) {
        markRead("groupmessages", "groupid", groupId);
    }

    private void markRead(String table, String column, String value) {
        ContentValues values = new ContentValues();
        values.put("isread", 1);
        // Only unread rows are touched, so changed() fires only when something really turned read;
        // a null value updates nothing.
        if (value != null && getWritableDatabase().update(table, values, column + " = ? AND isread = 0", new String[] { value }) > 0) {
            changed();
        }
    }

    /** Stores what the softswitch tells of a group: members are the others, without this user. */
    public void saveGroup(String groupId, String name, String[] members, boolean admin, boolean active) {
        ContentValues values = new ContentValues();
        values.put("groupid", groupId);
        values.put("groupname", name);
        // Joined with ";" and split again by getGroupMembers; an empty array stores "".
        values.put("members", TextUtils.join(";", members));
        values.put("isadmin", admin ? 1 : 0);
        values.put("isactive", active ? 1 : 0);
        // groupid is the primary key, so saving a known group replaces its whole row.
        getWritableDatabase().insertWithOnConflict("groups", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        changed();
    }

    /**
     * Returns the column of the group's row as text, or null when no group has the id.
     */
    private String groupColumn(String column, String groupId) {
        Cursor cursor = getReadableDatabase().query("groups", new String[] { column }, "groupid = ?",
                new String[] { groupId == null ? "" : groupId }, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public String getGroupName(String groupId) {
        return groupColumn("groupname", groupId);
    }

    /** The numbers of the group's other members; empty when there are none. */
    public String[] getGroupMembers(String groupId) {
        String members = groupColumn("members", groupId);
        return members == null || members.length() == 0 ? new String[0] : members.split(";");
    }

    private int groupFlag(String column, String groupId) {
        String flag = groupColumn(column, groupId);
        // A group that is not stored reads as 0, so it has neither admin nor active rights.
        return flag == null ? 0 : Integer.parseInt(flag);
    }

    public int getGroupAdminFlag(String groupId) {
        return groupFlag("isadmin", groupId);
    }

    public int getGroupActiveFlag(String groupId) {
        return groupFlag("isactive", groupId);
    }

    public int getRemovePermission(String groupId) {
        // Both flags are 0 or 1 as saveGroup stores them, so this is 1 only for an admin of an
        // active group: admin 1 with active 0 gives 0.
        return getGroupAdminFlag(groupId) & getGroupActiveFlag(groupId);
    }

    public int getSendPermission(String groupId) {
        return getGroupActiveFlag(groupId);
    }

    /** One row per number (_id, number, name, presencestate, presencenote): the contact's name and the presence. */
    public Cursor getMemberRows(String[] numbers) {
        // _id is the row's index in the array, since no table row stands behind these entries.
        MatrixCursor rows = new MatrixCursor(new String[] { "_id", "number", "name", "presencestate", "presencenote" });
        for (int i = 0; i < numbers.length; i++) {
            Cursor cursor = getReadableDatabase().query("presence", new String[] { "presencestate", "presencenote" },
                    "number = ?", new String[] { numbers[i] }, null, null, null);
            // A number without a presence row gets state 0 and a null note.
            boolean known = cursor.moveToFirst();
            rows.addRow(new Object[] { i, numbers[i], ContactHelper.getContactName(context, numbers[i]),
                    known ? cursor.getInt(0) : 0, known ? cursor.getString(1) : null });
            cursor.close();
        }
        return rows;
    }

    /** Deletes one one-to-one message: the one with this id and text. */
    public void deleteMessage(String text, long id) {
        // Both the id and the text must match, so a wrong text deletes nothing.
        getWritableDatabase().delete("messages", "_id = ? AND messagecontent = ?", new String[] { String.valueOf(id), text });
        changed();
    }

    public void deleteGroupMessage(String groupId, long id) {
        getWritableDatabase().delete("groupmessages", "_id = ? AND groupid = ?", new String[] { String.valueOf(id), groupId });
        changed();
    }

    /** Every conversation, the latest first, matching the search text (null for all); at most limit rows. */
    public Cursor getHistory(String query, int limit) {
        return search("SELECT * FROM (" + CONVERSATIONS + " UNION ALL " + GROUP_CONVERSATIONS + ")", query, limit);
    }

    /** The group conversations, the latest first, matching the search text; at most limit rows. */
    public Cursor getGroupHistory(String query, int limit) {
        return search("SELECT * FROM (" + GROUP_CONVERSATIONS + ")", query, limit);
    }

    /** The conversations whose number, last message or group name holds the search text. */
    private Cursor search(String conversations, String query, int limit) {
        // A null query becomes "%%", which matches every row whose number, text or group name is
        // non-null.
        String like = "%" + (query == null ? "" : query) + "%";
        // The outer WHERE works on the combined conversation rows; a one-to-one row has a null
        // groupid and so can match only on number or text.
        return getReadableDatabase().rawQuery(conversations + " WHERE number LIKE ? OR messagecontent LIKE ? "
                + "OR groupid IN (SELECT groupid FROM groups WHERE groupname LIKE ?) ORDER BY date DESC LIMIT ?",
                new String[] { like, like, like, String.valueOf(limit) });
    }

    /** Incoming messages from the number not read yet. */
    public int getUnreadMessageCount(String number) {
        // messagetype <> 0 keeps outgoing messages out of the count, though they are stored read
        // anyway.
        return count("SELECT COUNT(*) FROM messages WHERE number = ? AND messagetype <> 0 AND isread = 0", number);
    }

    /** Incoming messages in the group not read yet. */
    public int getUnreadGroupMessageCount(String groupId) {
        return count("SELECT COUNT(*) FROM groupmessages WHERE groupid = ? AND messagetype <> 0 AND isread = 0", groupId);
    }

    public int getGroupUnreadMessageCount(String groupId) {
        return getUnreadGroupMessageCount(groupId);
    }

    /** All incoming messages not read yet. */
    public int getUnreadCount() {
        // Sums two scalar subqueries, so a single query counts both tables.
        return count("SELECT (SELECT COUNT(*) FROM messages WHERE messagetype <> 0 AND isread = 0)"
                + " + (SELECT COUNT(*) FROM groupmessages WHERE messagetype <> 0 AND isread = 0)");
    }

    private int count(String sql, String... args) {
        // longForQuery reads the first column of the first row, which every query here yields
        // exactly once.
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(), sql, args);
    }

    public void deleteAllMessages() {
        delete("messages", null, null);
    }

    public void deleteAllGroupMessages() {
        delete("groupmessages", null, null);
    }

    /** Deletes the conversations with the numbers of a comma-separated list. */
    public void deleteMessagesByNumbers(String numbers) {
        delete("messages", "number", numbers.split(","));
    }

    /** Deletes the group conversations whose ids a comma-separated list holds. */
    public void deleteMessagesByNames(String groupIds) {
        delete("groupmessages", "groupid", groupIds.split(","));
    }

    public void deleteAllHistory() {
        deleteAllGroupMessages();
    }

    public void deleteHistory(String groupIds) {
        deleteMessagesByNames(groupIds);
    }

    /** Deletes the rows whose column holds one of the values, or every row for a null column. */
    private void delete(String table, String column, String[] values) {
        // For two values this builds "number IN (?,?)"; with a null column the where and the
        // values are null and the whole table is cleared.
        String where = column == null ? null : column + " IN (" + TextUtils.join(",", Collections.nCopies(values.length, "?")) + ")";
        // Notifies only when a row was deleted.
        if (getWritableDatabase().delete(table, where, values) > 0) {
            changed();
        }
    }

    /** Stores what the softswitch says of a user's presence: state 1 online, 2 busy, 3 away, 4 offline. */
    public void updatePresence(String number, int state, String note) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("presencestate", state);
        values.put("presencenote", note);
        // Updates the stored row of the number, and inserts one only when no row was changed.
        if (getWritableDatabase().update("presence", values, "number = ?", new String[] { number }) == 0) {
            getWritableDatabase().insert("presence", null, values);
        }
        changed();
    }

    /** 1 online, 2 busy, 3 away, 4 offline; 0 when nothing is known of the number. */
    public int getPresenceStatus(String number) {
        // MAX over no rows is NULL, which IFNULL turns into 0 for an unknown number.
        return number == null ? 0 : count("SELECT IFNULL(MAX(presencestate), 0) FROM presence WHERE number = ?", number);
    }

    /** 1 when the user is online, else 0. */
    public int getOnlineState(String number) {
        return getPresenceStatus(number) == 1 ? 1 : 0;
    }
}
