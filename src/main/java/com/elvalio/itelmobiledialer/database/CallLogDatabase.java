package com.elvalio.itelmobiledialer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Instant messages, group messages, groups and the presence of other users. messagetype is 0 for
 * outgoing and 1 for incoming; deliverystatus is 200 delivered, 404 failed, 1000 receiving, and
 * anything else sending.
 */
public class CallLogDatabase extends SQLiteOpenHelper {

    private static CallLogDatabase instance;

    public static synchronized CallLogDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new CallLogDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private CallLogDatabase(Context context) {
        super(context, "messages.db", null, 1);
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

    /** Every presence row: _id, number, presencestate, presencenote. */
    public Cursor getPresence() {
        return getReadableDatabase().query("presence", new String[] { "_id", "number", "presencestate", "presencenote" },
                null, null, null, null, null);
    }

    /** The digits of a number, the form it is stored and sent in; null stays null. */
    public String normalizeNumber(String number) {
        return number == null ? null : number.replaceAll("\\D", "");
    }
}
