package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Collections;
import android.database.sqlite.SQLiteOpenHelper;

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
                + "isactive INTEGER, canremove INTEGER, cansend INTEGER)");
        db.execSQL("CREATE TABLE presence (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT UNIQUE, name TEXT, "
                + "presencestate INTEGER, presencenote TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The digits of a number, the form it is stored and sent in; null stays null. */
    public String normalizeNumber(String number) {
        return number == null ? null : number.replaceAll("\\D", "");
    }

    private void changed() {
        context.getContentResolver().notifyChange(MESSAGES_URI, null);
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
        String like = "%" + (query == null ? "" : query) + "%";
        return getReadableDatabase().rawQuery(conversations + " WHERE number LIKE ? OR messagecontent LIKE ? "
                + "OR groupid IN (SELECT groupid FROM groups WHERE groupname LIKE ?) ORDER BY date DESC LIMIT ?",
                new String[] { like, like, like, String.valueOf(limit) });
    }

    /** Incoming messages from the number not read yet. */
    public int getUnreadMessageCount(String number) {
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
        return count("SELECT (SELECT COUNT(*) FROM messages WHERE messagetype <> 0 AND isread = 0)"
                + " + (SELECT COUNT(*) FROM groupmessages WHERE messagetype <> 0 AND isread = 0)");
    }

    private int count(String sql, String... args) {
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
        String where = column == null ? null : column + " IN (" + TextUtils.join(",", Collections.nCopies(values.length, "?")) + ")";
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
        if (getWritableDatabase().update("presence", values, "number = ?", new String[] { number }) == 0) {
            getWritableDatabase().insert("presence", null, values);
        }
        changed();
    }

    /** 1 online, 2 busy, 3 away, 4 offline; 0 when nothing is known of the number. */
    public int getPresenceStatus(String number) {
        return number == null ? 0 : count("SELECT IFNULL(MAX(presencestate), 0) FROM presence WHERE number = ?", number);
    }

    /** 1 when the user is online, else 0. */
    public int getOnlineState(String number) {
        return getPresenceStatus(number) == 1 ? 1 : 0;
    }

    /** The presence of every user the softswitch told of. */
    public Cursor getPresence() {
        return getReadableDatabase().rawQuery("SELECT _id, number, name, presencestate, presencenote FROM presence", null);
    }
}
