/*
 * Screen size and unit conversions. The screen getters read the application context's display
 * metrics through Platform, while dip2px and sp2px use the context passed in.
 */
package fox.core.util;

import android.content.Context;
import android.util.DisplayMetrics;

import fox.core.Platform;

/**
 * 屏幕尺寸与单位换算，取应用的显示参数
 */
public class DisplayUtil {

    private static DisplayMetrics metrics() {
        return Platform.getInstance().getApplicationContext().getResources().getDisplayMetrics();
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * 屏幕逻辑宽度（dp）
     */
    public static int getScreenlogicWidth() {
        // Pixels over density, truncated: 1080 px at density 3.0 gives 360 dp.
        return (int) (metrics().widthPixels / metrics().density);
    }

    /**
     * 屏幕逻辑高度（dp）
     */
    public static int getScreenlogicHeight() {
        return (int) (metrics().heightPixels / metrics().density);
    }

    /**
     * 密度比例（1dp 对应的 px）
     */
    public static float getDensityDpi() {
        return metrics().density;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // scaledDensity also includes the user's font scale.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
