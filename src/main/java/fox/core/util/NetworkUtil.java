/*
 * Network queries: the network type through DeviceInfo, the first IPv4 address and first hardware
 * MAC from the system's interface list, and whether WiFi is switched on.
 */
package fox.core.util;

import android.content.Context;
import fox.core.Platform;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Network helpers.
 */
public class NetworkUtil {

    /**
     * 当前网络类型，取值见 Constants.NetType
     */
    public static int getNetType(Context context) {
        return DeviceInfo.getCurrentType(context);
    }

    /**
     * First non-loopback IPv4 address of the device, "127.0.0.1" when there is none.
     */
    public static String getLocalIP() throws IOException {
        // Interfaces and addresses are scanned in the order the system gives them, and the first
        // match wins.
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces != null && interfaces.hasMoreElements()) {
            Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                // A 4-byte raw address is IPv4, so IPv6 addresses are skipped; if none remain, the
                // loopback text is returned.
                if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                    return address.getHostAddress();
                }
            }
        }
        return "127.0.0.1";
    }

    /**
     * WiFi 是否打开
     */
    public static boolean checkWifi() {
        WifiManager wm = (WifiManager) Platform.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Reports whether the WiFi radio is on, not whether it is connected; a missing service
        // counts as off.
        return wm != null && wm.isWifiEnabled();
    }

    /**
     * 第一个有硬件地址的网卡 MAC（如 "02:00:00:00:00:00"），没有时为 ""
     */
    public static String getMacAddress() {
        Enumeration<NetworkInterface> interfaces;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (IOException e) {
            // A failure to list interfaces gives "" rather than an exception.
            return "";
        }
        while (interfaces != null && interfaces.hasMoreElements()) {
            byte[] mac;
            try {
                mac = interfaces.nextElement().getHardwareAddress();
            } catch (IOException e) {
                continue;
            }
            // An interface whose address can't be read, or that has none (as with loopback), is
            // skipped.
            if (mac == null || mac.length == 0) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // & 0xff stops sign extension, so byte -1 prints "FF". Bytes are joined with
                // colons in uppercase.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        }
        return "";
    }
}
