/*
 * Reports the active network type as a Constants.NetType value, manages one shared connectivity
 * broadcast receiver for network change events, and starts phone calls. The receiver is reference
 * counted. Every register call adds a listener, but the receiver is registered on the application
 * context only on the first call. It is unregistered only when the count gets back to zero.
 */
package fox.core.util;

import android.content.Context;
import android.net.Uri;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import fox.core.NetworkConnectChangedReceiver;
import fox.core.Platform;
import fox.core.cons.Constants;

/**
 * 设备与网络信息
 */
public class DeviceInfo {

    /**
     * Non-null exactly while the receiver is registered.
     */
    private static NetworkConnectChangedReceiver netChangeReceiver;
    /** NET_CHANGE 监听个数：最后一个监听移除时才注销广播 */
    private static int netChangeListeners;

    /**
     * 注册网络变化广播（NET_CHANGE 事件）
     */
    public static synchronized void registerNetChangeRecver() {
        // Every call counts, even when the receiver already exists: register, register, unregister
        // leaves it registered with a count of 1.
        netChangeListeners++;
        if (netChangeReceiver == null) {
            netChangeReceiver = new NetworkConnectChangedReceiver();
            Platform.getInstance().getApplicationContext().registerReceiver(netChangeReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void unregisterNetChangeRecver() {
        // Extra unregister calls never drive the count below zero.
        if (netChangeListeners > 0) {
            netChangeListeners--;
        }
        if (netChangeListeners == 0 && netChangeReceiver != null) {
            Platform.getInstance().getApplicationContext().unregisterReceiver(netChangeReceiver);
            netChangeReceiver = null;
        }
    }

    /**
     * 当前网络类型，取值见 Constants.NetType
     */
    public static int getCurrentType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service, no active network, or a network not yet connected all report none.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return Constants.NetType.NETWORN_NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return Constants.NetType.NETWORN_WIFI;
            case ConnectivityManager.TYPE_ETHERNET:
                return Constants.NetType.NETWORN_ETHERNET;
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile links are graded further by their radio subtype.
                return getMobileType(info.getSubtype());
            default:
                return Constants.NetType.NETWORN_UNKNOW;
        }
    }

    private static int getMobileType(int subtype) {
        // Groups radio subtypes into 2G, 3G, 4G and 5G; any subtype not listed here reports
        // unknown.
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return Constants.NetType.NETWORN_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return Constants.NetType.NETWORN_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return Constants.NetType.NETWORN_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return Constants.NetType.NETWORN_5G;
            default:
                return Constants.NetType.NETWORN_UNKNOW;
        }
    }

    /**
     * 直接拨打电话（需 CALL_PHONE 权限）
     */
    public static void dial(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // Needed when context is not an activity, such as the application context. ACTION_CALL
        // dials at once instead of opening the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
