/*
 * Opens the database file at schema version 1 and, when the file is first created, builds the
 * event table from the DAO's shared create statement.
 */
package com.obnozo.trace;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class EventDbHelper extends SQLiteOpenHelper {
    public EventDbHelper(Context context) {
        super(context, "fox.event", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql_create_table = EventDbDao.SQL_CREATE_TABLE;
        db.execSQL(sql_create_table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
