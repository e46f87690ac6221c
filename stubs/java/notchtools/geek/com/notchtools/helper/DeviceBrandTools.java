package notchtools.geek.com.notchtools.helper;

import android.os.Build;

/**
 * Stand-in for notchtools' DeviceBrandTools (not served by a registry): tells the device's brand from Build.
 */
public class DeviceBrandTools {
    private static final DeviceBrandTools sInstance = new DeviceBrandTools();

    public static DeviceBrandTools getInstance() {
        return sInstance;
    }

    public boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public boolean isHuaWei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.BRAND);
    }
}
