/*
 * ContentProvider that serves LocalStorage's reads and writes from a SQLite table named "context",
 * opened through StorageDbHelper. Every operation works on that table whatever the URI, passing
 * the selection and its arguments straight to SQLiteDatabase.
 */
package com.torlario.mobile.storage;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import fox.core.Platform;
import fox.core.util.AppUtils;

public class StorageProvider extends ContentProvider {

    private StorageDbHelper dbHelper;

    private static final UriMatcher Urimatcher;
    private static final int CONTEXT = 1;
    private static final int CONTEXT_KEY = 2;
    private static final int CONTEXT_VALUE = 3;

    static {
        // Runs when the class loads and calls getAuthority, so Platform's application context must
        // be set before this provider class is loaded.
        Urimatcher = new UriMatcher(UriMatcher.NO_MATCH);
        Urimatcher.addURI(getAuthority(), "context", CONTEXT);
        Urimatcher.addURI(getAuthority(), "context/key/#", CONTEXT_KEY);
        Urimatcher.addURI(getAuthority(), "context/value/#", CONTEXT_VALUE);
    }

    private static String getAuthority() {
        return AppUtils.getPackageName(Platform.getInstance().getApplicationContext()) + ".fox.provider.content";
    }

    @Override
    public boolean onCreate() {
        // 创建 StorageDbHelper 对象
        dbHelper = new StorageDbHelper(getContext());
        // Returning true reports that the provider loaded; the database itself opens on the first
        // getReadableDatabase or getWritableDatabase call.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("context", projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor goes to the caller, who must close it, as LocalStorage does.
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().delete("context", selection, selectionArgs);
        return count;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite returns -1 on failure, so the check below then yields null; "key" is the column
        // SQLite sets to NULL if values is empty.
        long rowId = dbHelper.getWritableDatabase().insert("context", "key", values);
        if (rowId > 0) {
            // Appends the new row id, so row 5 gives .../context/5, and notifies observers of that
            // URI.
            Uri contextUri = ContentUris.withAppendedId(uri, rowId);
            ContentResolver resolver = getContext().getContentResolver();
            resolver.notifyChange(contextUri, null);// 通知监听器，数据已经改变
            return contextUri;
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = dbHelper.getWritableDatabase().update("context", values, selection, selectionArgs);
        return count;
    }
}
