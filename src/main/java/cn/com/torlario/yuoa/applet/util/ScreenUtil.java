/*
 * Reads the status bar height from the Android framework's own dimension resources, which are
 * looked up by name at run time instead of through a compile-time id.
 */
package cn.com.torlario.yuoa.applet.util;

import android.content.Context;

public class ScreenUtil {

    /**
     * 系统状态栏高度（px），取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
