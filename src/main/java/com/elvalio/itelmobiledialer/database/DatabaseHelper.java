/*
 * Keeps the call log in its own SQLite file behind a singleton. Inserts and deletes call
 * changed(), which notifies CALLLOG_URI so that lists reload. Calls are read three ways: all
 * calls, calls of one type, and per-number summaries. Summary rows carry a real call id, which
 * deleteSummaries maps back to a number to remove all of that number's calls. Both id-list deletes
 * share one helper that turns a comma-separated list into SQL placeholders.
 */
package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The call log: one row a call, with its number, duration in seconds, type (0 outgoing, 1
 * incoming, 2 missed, 3 callthrough) and date in milliseconds.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /** Changes to the call log are announced on this URI; the call-log lists reload on it. */
    public static final Uri CALLLOG_URI = Uri.parse("content://com.elvalio.itelmobiledialer.calllog/calllog");

    private static DatabaseHelper instance;
    private final Context context;

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, "calllog.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE calllog (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, "
                + "duration INTEGER NOT NULL DEFAULT 0, type INTEGER, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insertCallLog(String number, long duration, int type, long date) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("duration", duration);
        values.put("type", type);
        values.put("date", date);
        long id = getWritableDatabase().insert("calllog", null, values);
        changed();
        return id;
    }

    /** The newest calls first, at most limit of them. */
    public Cursor getCallLogs(int limit) {
        // _id breaks ties between calls with the same date, the later insert first.
        return getReadableDatabase().rawQuery("SELECT * FROM calllog ORDER BY date DESC, _id DESC LIMIT ?",
                new String[] { String.valueOf(limit) });
    }

    /** The newest calls of one type first (2 gives the missed calls), at most limit of them. */
    public Cursor getCallLogs(int type, int limit) {
        return getReadableDatabase().rawQuery("SELECT * FROM calllog WHERE type = ? ORDER BY date DESC, _id DESC LIMIT ?",
                new String[] { String.valueOf(type), String.valueOf(limit) });
    }

    /**
     * One row a number, the most recently called first: its last call (_id, type, date), the number
     * of calls and their total duration. The _id is a call-log id, which deleteSummaries takes.
     */
    public Cursor getSummaries(int limit) {
        // In SQLite, with a lone MAX aggregate, _id and type come from each number's latest call.
        // ORDER BY date sorts on that maximum, so the number called most recently comes first.
        return getReadableDatabase().rawQuery("SELECT _id, number, type, MAX(date) AS date, COUNT(*) AS calls, "
                + "SUM(duration) AS duration FROM calllog GROUP BY number ORDER BY date DESC, _id DESC LIMIT ?",
                new String[] { String.valueOf(limit) });
    }

    /** Deletes the calls whose ids the comma-separated list holds, as "4,9,12"; "" deletes nothing. */
    public void deleteCallLogs(String ids) {
        delete("_id IN (%s)", ids);
    }

    /** Deletes every call of the numbers whose summary rows have these ids, as deleteCallLogs takes them. */
    public void deleteSummaries(String ids) {
        // The subquery turns the summary ids into their numbers, and every call of those numbers
        // is deleted, not just the listed rows.
        delete("number IN (SELECT number FROM calllog WHERE _id IN (%s))", ids);
    }

    /**
     * where holds one %s that receives the placeholders; observers are notified after each delete
     * that runs.
     */
    private void delete(String where, String ids) {
        // An empty list returns here, deleting nothing and notifying no one.
        if (ids.length() == 0) {
            return;
        }
        // "4,9,12" gives three arguments and "?,?,?", so the clause becomes "_id IN (?,?,?)".
        String[] args = ids.split(",");
        StringBuilder marks = new StringBuilder("?");
        for (int i = 1; i < args.length; i++) {
            marks.append(",?");
        }
        getWritableDatabase().delete("calllog", String.format(where, marks), args);
        changed();
    }

    /** Deletes the calls of one type (the missed-calls page), or all of them for -1. */
    public void deleteAllCallLogs(int type) {
        if (type == -1) {
            getWritableDatabase().delete("calllog", null, null);
        } else {
            getWritableDatabase().delete("calllog", "type = ?", new String[] { String.valueOf(type) });
        }
        // Observers are notified even when no row was deleted.
        changed();
    }

    /** The summary is drawn from the call log, so clearing it clears the calls behind it. */
    public void deleteAllSummaries() {
        deleteAllCallLogs(-1);
    }

    private void changed() {
        context.getContentResolver().notifyChange(CALLLOG_URI, null);
    }
}
