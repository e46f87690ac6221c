/*
 * Stand-in for notchtools (geek.com NotchTools, not served by any registry): only the members the
 * app calls. The notch height is read from the window's display cutout (API 28+), 0 without one.
 */
package notchtools.geek.com.notchtools;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

public class NotchTools {

    private static final NotchTools FULL_SCREEN_TOOLS = new NotchTools();

    public static NotchTools getFullScreenTools() {
        return FULL_SCREEN_TOOLS;
    }

    public int getNotchHeight(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || window == null) {
            return 0;
        }
        View decorView = window.getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}
