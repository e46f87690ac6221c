/*
 * Guesses the device's system build from Build fields.
 */
package fox.core.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * 厂商系统判断（按 Build 中的厂商/品牌/系统版本信息）
 */
public class RomUtils {

    public static boolean isFlyme() {
        // A case-insensitive substring match on the display id.
        return !TextUtils.isEmpty(Build.DISPLAY) && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isSmartisan() {
        return is("smartisan");
    }

    private static boolean is(String name) {
        // An exact case-insensitive match on either the manufacturer or the brand, so a device
        // matches if either field fits.
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
