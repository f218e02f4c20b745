/*
 * Keeps statistic events in a SQLite table until they are uploaded. A lazily created singleton
 * wraps one open helper. insert writes an event and stores the new row id back on it, the query
 * methods read events oldest first by row id, and delete, deleteList and clear remove rows. Every
 * public data method is synchronized on the single instance, so calls from different threads run
 * one at a time.
 */
package com.pelmelix.statistics.library.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelmelix.statistics.library.event.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the statistic events until they are uploaded. Used from the upload thread and the main thread.
 */
public class DbController {

    private static final String DB_NAME = "statistic.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "event";
    private static final String ID = "_id";

    /**
     * Created on the first getInstance call and kept for the process; the helper holds the
     * application context, not the one passed in.
     */
    private static DbController sInstance;
    private final EventDbHelper mHelper;

    private DbController(Context context) {
        mHelper = new EventDbHelper(context.getApplicationContext());
    }

    public static synchronized DbController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DbController(context);
        }
        return sInstance;
    }

    public synchronized void insert(Event event) {
        ContentValues values = new ContentValues();
        // Null text is stored as the empty string, so events read back never carry null in these
        // fields.
        values.put("eventName", text(event.getEventName()));
        values.put("eventData", text(event.getEventData()));
        values.put("projectID", text(event.getProjectID()));
        values.put("type", event.getType());
        values.put("clientType", text(event.getClientType()));
        values.put("time", event.getTime());
        values.put("eventID", text(event.getEventID()));
        values.put("deviceID", text(event.getDeviceID()));
        // insert returns the new row id, or -1 when the insert fails, and that value becomes the
        // event's id for later deleteList calls.
        event.setId(mHelper.getWritableDatabase().insert(TABLE, null, values));
    }

    /**
     * @return all events, oldest first
     */
    public synchronized List<Event> queryAll() {
        return query(null);
    }

    /**
     * @return the n oldest events
     */
    public synchronized List<Event> queryLimitList(int n) {
        // n becomes the SQL LIMIT; 0 returns nothing, and a negative value returns every row
        // because SQLite treats it as no limit.
        return query(String.valueOf(n));
    }

    public synchronized void delete(String id) {
        mHelper.getWritableDatabase().delete(TABLE, ID + "=?", new String[]{id});
    }

    public synchronized void deleteList(List<Event> list) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // One transaction covers the whole list: if any delete throws, endTransaction without
        // setTransactionSuccessful rolls every delete back.
        db.beginTransaction();
        try {
            for (Event e : list) {
                // An event whose id matches no row, such as -1 from a failed insert, deletes
                // nothing and the loop goes on.
                db.delete(TABLE, ID + "=?", new String[]{String.valueOf(e.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void clear() {
        mHelper.getWritableDatabase().delete(TABLE, null, null);
    }

    private List<Event> query(String limit) {
        List<Event> list = new ArrayList<>();
        // Ordering by the autoincrement key returns events in insertion order.
        Cursor c = mHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, ID + " ASC", limit);
        try {
            while (c.moveToNext()) {
                Event e = new Event();
                e.setId(c.getLong(c.getColumnIndexOrThrow(ID)));
                e.setEventName(c.getString(c.getColumnIndexOrThrow("eventName")));
                e.setEventData(c.getString(c.getColumnIndexOrThrow("eventData")));
                e.setProjectID(c.getString(c.getColumnIndexOrThrow("projectID")));
                e.setType(c.getInt(c.getColumnIndexOrThrow("type")));
                e.setClientType(c.getString(c.getColumnIndexOrThrow("clientType")));
                e.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
                e.setEventID(c.getString(c.getColumnIndexOrThrow("eventID")));
                e.setDeviceID(c.getString(c.getColumnIndexOrThrow("deviceID")));
                list.add(e);
            }
        } finally {
            // Closing in finally frees the cursor even when a column lookup throws.
            c.close();
        }
        return list;
    }

    //protobuf setters reject null, so stored text is never null
    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static class EventDbHelper extends SQLiteOpenHelper {

        EventDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "eventName TEXT, eventData TEXT, projectID TEXT, type INTEGER, clientType TEXT, "
                    + "time INTEGER, eventID TEXT, deviceID TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Raising DB_VERSION drops and recreates the table, discarding every event not yet
            // uploaded.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
