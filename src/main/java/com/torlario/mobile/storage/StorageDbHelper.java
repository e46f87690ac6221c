/*
 * Opens the fox.storage SQLite database at schema version 1 and creates the context key/value
 * table when the database is first created.
 */
package com.torlario.mobile.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * StorageProvider 的数据库："context" 表保存 key/value
 */
class StorageDbHelper extends SQLiteOpenHelper {

    StorageDbHelper(Context context) {
        super(context, "fox.storage", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists context(key text, value text)");
    }

    /**
     * Nothing runs here, so raising the version number would leave the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
