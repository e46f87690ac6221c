/*
 * Reports whether the activity's window has a display cutout, using DisplayCutout from API 28 on.
 */
package fox.core.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * 是否为刘海屏（Android 9 起通过 DisplayCutout 判断）
 */
public class QueryNotchTool {

    public static boolean hasNotchInScreen(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // Insets are null until the decor view is attached, so calling too early also gives false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }
}
