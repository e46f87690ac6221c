/*
 * Builds JSON objects that describe the device, network and app, with a fresh object on each call.
 * getSystemInfo reads locale, launch intent, status bar and orientation from the top recorded
 * activity, so one must exist when it is called. It combines values from many utility classes with
 * the query parameters of the URI that started that activity. JSONException and other failures are
 * thrown to the caller, except a failed package lookup.
 */
package fox.core.proxy.system.jsapi;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import fox.core.Platform;
import fox.core.preference.ConfigPreference;
import fox.core.proxy.utils.LauncherUtil;
import fox.core.proxy.utils.PrisonBreakChecker;
import fox.core.proxy.utils.SafeAreaInsetsUtil;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.DisplayUtil;
import fox.core.util.NetworkUtil;
import fox.core.util.StatusBarUtil;
import fox.core.util.SystemInfoUtil;
import fox.core.util.TelephonyUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfo {
    public static JSONObject getWifiOpenStatus() throws JSONException {
        boolean wifiEnable = NetworkUtil.checkWifi();
        JSONObject callbackData = new JSONObject();
        callbackData.put("wifiEnabled", wifiEnable);
        return callbackData;
    }

    public static JSONObject getMacAddress() throws JSONException {
        JSONObject callbackData = new JSONObject();
        callbackData.put("macAddress", NetworkUtil.getMacAddress());
        return callbackData;
    }

    public static JSONObject getUUID() throws JSONException {
        JSONObject callbackData = new JSONObject();
        // The same device id is returned here as "uuid" and by getSystemInfo as "imei".
        callbackData.put("uuid", DeviceIdGenerator.readDeviceId(Platform.getInstance().getApplicationContext()));
        return callbackData;
    }

    public static JSONObject getSystemInfo() throws Exception {
        Activity activity = Platform.getInstance().getTopRecordActivity();
        Locale locale = null;
        // getLocales exists from API 24; older versions read the configuration's single locale
        // field. For example, language "zh" with country "CN" gives "zh_CN", and an empty country
        // gives "zh_".
        if (Build.VERSION.SDK_INT >= 24) {
            locale = activity.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = activity.getResources().getConfiguration().locale;
        }
        String language = locale.getLanguage() + "_" + locale.getCountry();
        // Both launcher and arguments come from the intent that started the top activity.
        String launcher = LauncherUtil.getLaunchType(Platform.getInstance().getTopRecordActivity().getIntent());
        Uri localUri = Platform.getInstance().getTopRecordActivity().getIntent().getData();
        JSONObject arguments = new JSONObject();
        // The query is parsed into arguments only when the data URI is present and LauncherUtil
        // does not treat it as a network URL; otherwise arguments stays an empty object.
        if (localUri != null && !LauncherUtil.isNetworkUrl(localUri.toString())) {
            String url = localUri.getQuery();
            arguments = AppUtils.paramRequest(url);
        }
        JSONObject callbackData = new JSONObject();
        callbackData.put("language", language);
        callbackData.put("name", SystemInfoUtil.os());
        callbackData.put("osVendor", "Google");
        callbackData.put("version", SystemInfoUtil.sysVersion());
        callbackData.put("height", DisplayUtil.getScreenHeight());
        callbackData.put("width", DisplayUtil.getScreenWidth());
        callbackData.put("resolutionHeight", DisplayUtil.getScreenlogicHeight());
        callbackData.put("resolutionWidth", DisplayUtil.getScreenlogicWidth());
        callbackData.put("scale", DisplayUtil.getDensityDpi());
        callbackData.put("vendor", StatusBarUtil.getManufacturer());
        callbackData.put("model", StatusBarUtil.getModel());
        // The value sent is the activity's status bar height divided by the value of
        // DisplayUtil.getDensityDpi.
        callbackData.put("statusbarHeight",
                StatusBarUtil.getStatusBarHeight(activity) / DisplayUtil.getDensityDpi());
        callbackData.put("safeAreaInsets", SafeAreaInsetsUtil.getSafeAreaInsets());
        callbackData.put("orientation", StatusBarUtil.getOrientation(activity));
        callbackData.put("innerVersion", "fox v1.0.0");
        // When the preference is not set, the fixed default string is used.
        String appid = ConfigPreference.getInstance().getString("appId_ebank", "10000004");
        callbackData.put("appid", appid);
        callbackData.put("packageId", AppUtils.getPackageName(activity));
        callbackData.put("isRoot", PrisonBreakChecker.isRoot());
        callbackData.put("imei", DeviceIdGenerator.readDeviceId(Platform.getInstance().getApplicationContext()));
        // On Android, JSONObject.put with a null value removes the name, so the result has no
        // isJbk or idfa key.
        callbackData.put("isJbk", null);
        callbackData.put("idfa", null);
        callbackData.put("ip", NetworkUtil.getLocalIP());
        callbackData.put("osType", "android");
        callbackData.put("carrier", TelephonyUtil.getOperator(Platform.getInstance().getApplicationContext()));// 手机运营商
        android.content.pm.ApplicationInfo appInfo = null;
        // The app name comes from the "app_name" meta-data entry. If the package lookup fails, the
        // key is left out and the rest of the object is still built.
        try {
            appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String appName = appInfo.metaData.getString("app_name");
            callbackData.put("appName", appName);// app名称
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        callbackData.put("versionCode", AppUtils.getVersionCode(activity));// 版本号

        callbackData.put("launcher", launcher);
        // arguments is added as a nested JSON object, not as a string.
        callbackData.put("arguments", arguments);
        return callbackData;
    }
}
