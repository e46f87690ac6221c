/*
 * Reports whether the device runs HarmonyOS or Android, and the matching version, by reading
 * system classes and properties through reflection.
 */
package fox.core.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemInfoUtil {

    public SystemInfoUtil() {
    }

    public static String os() {
        try {
            // Class.forName throws rather than returning null when the class is absent, so devices
            // without it reach the catch and get "Android". getOsBrand is invoked as a static
            // method.
            Class buildExClass = Class.forName("com.huawei.system.BuildEx");
            if (buildExClass != null) {
                Method getOsBrand = buildExClass.getMethod("getOsBrand", new Class[0]);
                if ("harmony".equals(getOsBrand.invoke(buildExClass, new Object[0]))) {
                    return "harmony";
                }

                return "Android";
            }

            return "Android";
        } catch (Exception e) {
            e.printStackTrace();
            return "Android";
        }
    }

    public static String sysVersion() {
        // On HarmonyOS the version comes from a system property and is empty if unreadable.
        return "Android".equals(os()) ? Build.VERSION.RELEASE : harmonyOsv();
    }

    public static String harmonyOsv() {
        return getProp("hw_sc.build.platform.version", "");
    }

    private static String getProp(String key, String defaultValue) {
        try {
            // SystemProperties is reached through reflection. Any failure, or an empty value,
            // yields defaultValue.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method get = systemPropertiesClass.getDeclaredMethod("get", new Class[]{String.class});
            String value = (String)get.invoke(systemPropertiesClass, new Object[]{key});
            return TextUtils.isEmpty(value) ? defaultValue : value;
        } catch (Throwable e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
