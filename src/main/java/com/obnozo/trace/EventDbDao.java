/*
 * Stores tracked events in one SQLite table as text time and payload rows, behind a single lazily
 * created instance. initContext must run before any read or write, because the helper is built
 * from the stored context on first use. Each public method is synchronized on the instance, opens
 * a database from the helper, runs one statement and closes what it opened in a finally block.
 * Errors are printed and turned into -1, null, or an empty or partial list instead of being
 * thrown.
 */
package com.obnozo.trace;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class EventDbDao {
    private static final String ID = "id";
    private static final String EVENT_TIME = "eventTime";
    private static final String EVENT_DATA = "eventData";
    private static final String TABLE_NAME = "event_table";

    /**
     * Builds "create table event_table(id integer primary key autoincrement,eventTime
     * text,eventData text)", which EventDbHelper runs when the database is first created.
     */
    static final String SQL_CREATE_TABLE = "create table " + TABLE_NAME + "(id integer primary key autoincrement," + EVENT_TIME + " text," + EVENT_DATA + " text)";

    private Context mContext;
    private EventDbHelper mDbHelper;

    private EventDbDao() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * loading makes that creation happen once.
     */
    private static class SingleHolder {
        private static EventDbDao instance = new EventDbDao();
    }

    static EventDbDao getInstance() {
        return SingleHolder.instance;
    }

    void initContext(Context context) {
        // Keeps the application context, so the singleton does not hold on to the component that
        // was passed in.
        this.mContext = context.getApplicationContext();
    }

    private void checkInit() {
        if (mDbHelper == null) {
            mDbHelper = new EventDbHelper(mContext);
        }
    }

    synchronized long insert(Event event) {
        checkInit();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (event != null) {
            try {
                ContentValues values = new ContentValues();
                values.put(EVENT_TIME, event.eventTime);
                values.put(EVENT_DATA, event.eventData);
                // Returns the new row id, or -1 if SQLite reports a failed insert.
                return db.insert(TABLE_NAME, null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close(db);
            }
        } else {
            close(db);
        }
        return -1;
    }

    synchronized void remove(Event event) {
        if (event == null) {
            return;
        }
        checkInit();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // An event with id 7 gives "delete from event_table where id=7"; an id that matches no row
        // deletes nothing.
        String sql_delete = "delete from " + TABLE_NAME + " where id=" + event.id;
        try {
            db.execSQL(sql_delete);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db);
        }
    }

    synchronized void clearAll() {
        checkInit();
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String sql_clear_all = "delete from " + TABLE_NAME;
        try {
            db.execSQL(sql_clear_all);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(db);
        }
    }

    synchronized Event query(Event event) {
        checkInit();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Matches on eventTime only, so with eventTime 42 it finds any row stored for that time,
        // and only the first matching row is read.
        String sql_query = "select * from " + TABLE_NAME + " where " + EVENT_TIME + "=" + event.eventTime;
        Cursor cursor = null;
        Event result = null;
        try {
            cursor = db.rawQuery(sql_query, null);
            if (cursor.moveToFirst()) {
                result = new Event();
                result.id = cursor.getInt(cursor.getColumnIndex(ID));
                // eventTime is stored as text, so it is parsed back into a number; if parsing
                // fails, the exception is caught below and the partly filled result, with only its
                // id set, is still returned.
                result.eventTime = Long.parseLong(cursor.getString(cursor.getColumnIndex(EVENT_TIME)));
                result.eventData = cursor.getString(cursor.getColumnIndex(EVENT_DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
            close(db);
        }
        return result;
    }

    synchronized List<Event> query() {
        checkInit();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        List<Event> events = new ArrayList<>();
        Cursor cursor = null;
        String sql_query = "select * from " + TABLE_NAME;
        try {
            cursor = db.rawQuery(sql_query, null);
            // If a row fails to read, the loop stops and the rows read so far are returned.
            while (cursor.moveToNext()) {
                Event event = new Event();
                event.id = cursor.getInt(cursor.getColumnIndex(ID));
                event.eventTime = Long.parseLong(cursor.getString(cursor.getColumnIndex(EVENT_TIME)));
                event.eventData = cursor.getString(cursor.getColumnIndex(EVENT_DATA));
                events.add(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(cursor);
            close(db);
        }
        return events;
    }

    private void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
