/*
 * Converts dp to pixels from the system display metrics and rounds to the nearest pixel: 10 dp at
 * density 2.75 gives 27.5+0.5, which is 28.
 */
package cn.com.torlario.yuoa.utils;

import android.content.res.Resources;

/**
 * 尺寸换算
 */
public class DisplayUtil {

    /**
     * dp 转 px（按系统屏幕密度）
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
