package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The call log: one row a call, with its number, duration in seconds, type (0 outgoing, 1
 * incoming, 2 missed, 3 callthrough) and date in milliseconds.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, "calllog.db", null, 1);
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
        return getWritableDatabase().insert("calllog", null, values);
    }
}
