/*
 * Turns the secure-window flag on or off for an activity's window, which blocks or allows
 * screenshots of it. Each change is run through the activity's runOnUiThread. That call runs at
 * once on the UI thread and is posted from any other thread.
 */
package fox.core.proxy.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 禁止/允许截屏（窗口 FLAG_SECURE），在 UI 线程执行
 */
public class YumpDisableScreenShotUtils {

    public static void disableScreenShotUtils(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While this flag is set, the system blocks screenshots and screen recording of
                // the window. It stays set until enableScreenShotUtils clears it.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
    }

    public static void enableScreenShotUtils(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
    }
}
