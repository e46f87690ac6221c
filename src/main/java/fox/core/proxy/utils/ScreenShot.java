/*
 * Detects user screenshots by watching the internal and external image tables in the media store.
 * A change triggers a query for the newest image. That image is reported when it was added within
 * the last ten seconds and its path or name contains a screenshot keyword. A single listener is
 * held in a process-wide singleton. Repeated notifications for the same path are reported only
 * once.
 */
package fox.core.proxy.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import fox.core.util.LogHelper;

/**
 * 用户截屏监听：监听媒体库图片变化，新增图片路径或名称含截屏关键字且为刚刚生成时回调 onShot
 */
public class ScreenShot {

    /**
     * All keywords are lowercase because they are matched against a lowercased path and name.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap",
            "screen-cap", "screen cap", "截屏"};

    private static final String[] PROJECTION = {MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_ADDED};

    /** 只认可最近 10 秒内加入媒体库的图片 */
    private static final long MAX_AGE_SECONDS = 10;

    private Context mContext;
    private CallbackListener mListener;
    private ContentObserver mInternalObserver;
    private ContentObserver mExternalObserver;
    /**
     * The path last reported, used to skip duplicate change notifications. It is not cleared by
     * unregister, so re-registering still ignores that path.
     */
    private String mLastPath;

    public interface CallbackListener {
        void onShot(String imagePath);
    }

    private ScreenShot() {
    }

    public static ScreenShot getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final ScreenShot INSTANCE = new ScreenShot();
    }

    /**
     * Unregisters first, so calling register twice replaces the observers instead of adding a
     * second pair. Observers run on a main-looper handler, so media queries and onShot run on the
     * main thread.
     */
    public synchronized void register(Context context, CallbackListener listener) {
        unregister();
        mContext = context.getApplicationContext();
        mListener = listener;
        Handler handler = new Handler(Looper.getMainLooper());
        mInternalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        mExternalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
        // Passing true also watches descendant URIs, so changes to individual image rows are
        // delivered.
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
    }

    public synchronized void unregister() {
        // Before the first register there is no context, and only the fields are cleared.
        if (mContext != null) {
            if (mInternalObserver != null) {
                mContext.getContentResolver().unregisterContentObserver(mInternalObserver);
            }
            if (mExternalObserver != null) {
                mContext.getContentResolver().unregisterContentObserver(mExternalObserver);
            }
        }
        mInternalObserver = null;
        mExternalObserver = null;
        mListener = null;
    }

    private void handleMediaChange(Uri contentUri) {
        Cursor cursor = null;
        try {
            // Newest images come first, and only the first row is examined. Earlier images added
            // in the same burst are not checked.
            cursor = mContext.getContentResolver().query(contentUri, PROJECTION, null, null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
            // An empty table or a null cursor ends processing quietly.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME));
            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
            handleMediaRow(path, name, dateAdded);
        } catch (Exception e) {
            LogHelper.err(ScreenShot.class, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * For example, with now = 1000 s, a DATE_ADDED of 995 gives a difference of 5 and passes. A
     * value of 985 or 1015 gives 15 and is rejected. The absolute value also tolerates timestamps
     * slightly in the future.
     */
    void handleMediaRow(String path, String name, long dateAddedSeconds) {
        long now = System.currentTimeMillis() / 1000;
        if (Math.abs(now - dateAddedSeconds) > MAX_AGE_SECONDS) {
            return;
        }
        // The path and name are joined so a keyword in either one matches. A null part becomes
        // empty instead of throwing.
        String target = ((path == null ? "" : path) + "/" + (name == null ? "" : name)).toLowerCase();
        boolean isShot = false;
        for (String keyword : KEYWORDS) {
            if (target.contains(keyword)) {
                isShot = true;
                break;
            }
        }
        // 同一张截图会触发多次 onChange，只回调一次
        if (!isShot || (path != null && path.equals(mLastPath))) {
            return;
        }
        mLastPath = path;
        // Read once into a local so the null check and the call use the same listener.
        CallbackListener listener = mListener;
        if (listener != null) {
            listener.onShot(path);
        }
    }

    private class MediaObserver extends ContentObserver {
        private final Uri mContentUri;

        MediaObserver(Uri contentUri, Handler handler) {
            super(handler);
            mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handleMediaChange(mContentUri);
        }
    }
}
