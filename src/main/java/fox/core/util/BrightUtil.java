/*
 * Reads and sets the current window's brightness override, from 0 to 1, where a negative value
 * means follow the system. Also turns keep-screen-on for that window on or off.
 */
package fox.core.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 当前窗口亮度（0~1，负值表示跟随系统）与屏幕常亮
 */
public class BrightUtil {

    public static void setScreenBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }

    public static float getScreenBrightness(Activity activity) {
        // Returns the window override, not the system level, so it stays negative until a value is
        // set.
        return activity.getWindow().getAttributes().screenBrightness;
    }

    public static void setWakelock(Activity activity, boolean keepScreenOn) {
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
