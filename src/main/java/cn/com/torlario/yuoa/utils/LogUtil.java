/*
 * Wraps Log.e and Log.d with a default tag. String.valueOf turns a null message into the text
 * "null" instead of passing null to Log.
 */
package cn.com.torlario.yuoa.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

    private static final String TAG = "yuoa";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
