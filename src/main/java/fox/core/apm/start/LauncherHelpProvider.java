/*
 * Records a process start timestamp in a static field. The field initializer stamps it when the
 * class loads, and onCreate overwrites it when Android creates the provider, which happens before
 * Application.onCreate. Every data operation is an inert stub that returns null or 0.
 */
package fox.core.apm.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 只用来尽早记下进程启动时间：ContentProvider 在 Application.onCreate 之前创建。
 */
public class LauncherHelpProvider extends ContentProvider {

    /**
     * Package-private, so code in this package can read it. Holds milliseconds since the epoch.
     */
    static long sStartUpTimeStamp = System.currentTimeMillis();

    @Override
    public boolean onCreate() {
        sStartUpTimeStamp = System.currentTimeMillis();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
