/*
 * Shows short and long toasts when the context is non-null.
 */
package cn.com.torlario.yuoa.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * One short toast is reused, so a new message replaces the visible text instead of queuing
     * behind it.
     */
    private static Toast toast;

    public static void showToast(Context context, String msg) {
        if (context != null) {
            if (toast == null) {
                // The application context keeps the cached toast from holding a reference to an
                // Activity.
                toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toast.show();
        }
    }

    public static void showLongToast(Context context, String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

}
