/*
 * Serves system queries and settings requested by action name through call: screen orientation,
 * status bar height and style, safe-area insets, a device info bundle, Wi-Fi state, IP address,
 * network type, UUID, app version, the stored web resource version, and the app icon badge count.
 * call takes an action name, an optional JSON parameter string and a callback, picks one branch by
 * the action, and answers through the callback with "0" on success, "2" for an unknown action, or
 * a GlobalCode.SystemInfo code and message on bad input or failure. The context and the top
 * activity are read from Platform on each call, so nothing is held between calls except the values
 * persisted by readLocalVersions.
 */
package fox.core.proxy.system.natives;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.Platform;
import fox.core.cons.Constants;
import fox.core.cons.GlobalCode;
import fox.core.preference.ConfigPreference;
import fox.core.proxy.system.jsapi.SystemInfo;
import fox.core.proxy.utils.SafeAreaInsetsUtil;
import fox.core.util.AppUtils;
import fox.core.util.BadgeNumberUtil;
import fox.core.util.DeviceInfo;
import fox.core.util.DisplayUtil;
import fox.core.util.LogHelper;
import fox.core.util.NetworkUtil;
import fox.core.util.PreferencesUtil;
import fox.core.util.ResourseUtil;
import fox.core.util.StatusBarUtil;
import fox.core.util.StringResUtil;
import fox.core.util.json.JsonHelper;

import org.json.JSONObject;

/**
 * <br>描述:系统信息
 * <br>功能:设置状态栏样式、获取状态栏高度、获取屏幕方向等
 */

public class SystemInfoNative implements INative {

    /**
     * 获取UUID
     */
    private static final String GET_UUID="getUUID";
    /**
     * Wi-Fi 标识
     **/
    private static final String GET_WIFI_OPEN_STATUS = "getWifiOpenStatus";

    /**
     * 状态栏模式
     **/
    public static final String BAR_MODE = "status_bar_mode";

    /**
     * 存放web号的前缀
     **/
    private static final String VERSIONS_WEB = "versions_web_resource_";

    /**
     * Empty because each call reads its context and activity from Platform when it runs, so no
     * setup is needed here.
     */
    @Override
    public void init(Context context) {

    }

    /**
     * Some actions match case-insensitively and others, namely getWifiOpenStatus, getUUID,
     * getCurrentType, getAppversion and getH5Version, must match exactly, so "getuuid" falls
     * through to the unknown-action reply. setStatusBarStyle and getStatusBarStyle hand the
     * callback to StatusBarUtil, which answers in their place.
     */
    @Override
    public void call(final String action, String param, ICallback callback) {
        Context context = Platform.getInstance().getContext();
        // The top recorded activity is used only by the orientation and status bar branches; the
        // rest work from the context.
        Activity activity = Platform.getInstance().getTopRecordActivity();

        // Any exception escaping a branch, including a JSONException from a missing key, is logged
        // and reported as SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS.
        try {
            if ("getOrientation".equalsIgnoreCase(action)) {//获取屏幕方向
                int orientaion = StatusBarUtil.getOrientation(activity);
                JSONObject data = new JSONObject();
                data.put("orientation", orientaion);
                callback.run("0", "", data);
            } else if ("getStatusbarHeight".equalsIgnoreCase(action)) {
                int height = StatusBarUtil.getStatusBarHeight(context);
                JSONObject data = new JSONObject();
                // Reported as the pixel height divided by DisplayUtil.getDensityDpi(), not as raw
                // pixels.
                data.put("statusbarHeight", height / DisplayUtil.getDensityDpi());
                callback.run("0", "", data);
            } else if ("setStatusBarStyle".equalsIgnoreCase(action)) {
                // An empty or null param stops here with SYSTEMINFO_PARAM_IS_EMPTY before any
                // parsing.
                if(TextUtils.isEmpty(param)){
                    String code = GlobalCode.SystemInfo.SYSTEMINFO_PARAM_IS_EMPTY;
                    String msg = GlobalCode.SystemInfo.getMsgByCode(code);
                    callback.run(code, msg, "");
                    return;
                }
                JSONObject data = JsonHelper.parser(param);
                // getString throws when "style" is absent, which the outer catch reports as a
                // parameter error rather than the empty-parameter code used just below for an
                // empty string.
                String darkMode = data.getString("style");
                if(TextUtils.isEmpty(darkMode)){
                    String code = GlobalCode.SystemInfo.SYSTEMINFO_PARAM_IS_EMPTY;
                    String msg = GlobalCode.SystemInfo.getMsgByCode(code);
                    callback.run(code, msg, "");
                    return;
                }else{
                    // Only the exact lowercase values "light" and "dark" pass; "Dark" or "auto"
                    // get SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS.
                    if (!("light".equals(darkMode) || "dark".equals(darkMode))) {
                        String code = GlobalCode.SystemInfo.SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS;
                        String msg = GlobalCode.SystemInfo.getMsgByCode(code);
                        callback.run(code, msg, "");
                        return;
                    }
                    StatusBarUtil.setStatusBarMode(activity, darkMode, callback);
                }
            } else if ("getStatusBarStyle".equalsIgnoreCase(action)) {
                StatusBarUtil.getDarkMode(activity, callback);
            } else if ("getSafeAreaInsets".equalsIgnoreCase(action)) {
                JSONObject insets = SafeAreaInsetsUtil.getSafeAreaInsets();
                JSONObject content = new JSONObject();
                content.put("safeAreaInsets", insets);
                callback.run("0", "", content);
            } else if ("getSystemInfo".equalsIgnoreCase(action)) {
                JSONObject data = SystemInfo.getSystemInfo();
                // The result is sent first; the full JSON is logged afterwards and only in debug
                // builds.
                callback.run("0", "", data);
                if (AppUtils.isDebug()) {
                    String value = data.toString();
                    LogHelper.info(SystemInfoNative.class, "获取系统信息:" + value);
                }
            } else if (GET_WIFI_OPEN_STATUS.equals(action)) {
                // Unlike most branches, success here carries the localized status_success text as
                // the message.
                callback.run("0", StringResUtil.getResString(R.string.status_success), SystemInfo.getWifiOpenStatus());
            } else if ("getIpAddress".equalsIgnoreCase(action)) {
                String ipAddresss = NetworkUtil.getLocalIP();
                JSONObject data = new JSONObject();
                data.put("ipAddress", ipAddresss);
                callback.run("0", "", data);
            } else if ("checkWifi".equalsIgnoreCase(action)) {
                boolean result = NetworkUtil.checkWifi();
                // The raw boolean is sent as the data, not wrapped in a JSON object.
                callback.run("0", "", result);
            } else if (GET_UUID.equals(action)){
                callback.run("0",StringResUtil.getResString(R.string.status_success),SystemInfo.getUUID());
            }else if ("getCurrentType".equals(action)){
                // Replies with {"currentType":{"type":<int>,"msg":<name>}}, where the name comes
                // from Constants.NetType for that numeric type; this result is logged in every
                // build.
                int currentType = DeviceInfo.getCurrentType(context);
                String typeName = Constants.NetType.getNetTypeName(currentType);
                JSONObject data = new JSONObject();
                JSONObject typeData = new JSONObject();
                typeData.put("type",currentType);
                typeData.put("msg",typeName);
                data.put("currentType",typeData);
                String value = data.toString();
                LogHelper.info(SystemInfoNative.class, "getCurrentType success with value " + value);
                callback.run("0", "OK", data);
            }else if("getAppversion".equals(action)){
                JSONObject data = new JSONObject();
                data.put("versionName",AppUtils.getVersionName(context));
                callback.run("0", "OK", data);
            }else if("getH5Version".equals(action)){
                // Sends the stored web resource version as a plain string rather than a JSON
                // object.
                String localVersions = readLocalVersions();
                callback.run("0", "OK", localVersions);
            }else if ("setBadgeNumber".equalsIgnoreCase(action)) {
                String newParam;//新的数字
                // A parse error, a missing "number" key or a non-integer such as "3.5" all land in
                // the catch below and report a parameter error without touching the badge.
                try {
                    JSONObject json = JsonHelper.parser(param);
                    String number = json.getString("number");
                    int num = Integer.parseInt(number);

                    // Negative counts are rejected; larger ones are capped, so 120 becomes "99"
                    // and 7 stays "7".
                    if(num < 0){
                        String code = GlobalCode.SystemInfo.SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS;
                        String msg = GlobalCode.SystemInfo.getMsgByCode(code);
                        callback.run(code, msg, "");
                        return;
                    }else{
                        num = Math.max(0, Math.min(num,99));
                        newParam = String.valueOf(num);
                    }
                } catch (Exception e) {
                    String code = GlobalCode.SystemInfo.SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS;
                    String msg = GlobalCode.SystemInfo.getMsgByCode(code);
                    callback.run(code, msg, "");
                    return;
                }
                try {
                    // The vendor is picked from Build.MANUFACTURER: "samsung" must match whole,
                    // ignoring case, while the others match as a substring of the lowercased name,
                    // and the first match wins. A device matching none gets no badge call but
                    // still receives the success reply.
                    if("samsung".equalsIgnoreCase(Build.MANUFACTURER)){
                        new BadgeNumberUtil().setXiaoMiBadge(context,newParam);
                    }else if(Build.MANUFACTURER.toLowerCase().contains("sony")){
                        new BadgeNumberUtil().setSonyBadge(context,newParam);
                    }else if(Build.MANUFACTURER.toLowerCase().contains("huawei")){
                        new BadgeNumberUtil().setHuaweiBadge(context,newParam);
                    }else if(Build.MANUFACTURER.toLowerCase().contains("vivo")){
                        new BadgeNumberUtil().setVivoBadge(context,newParam);
                    }else if(Build.MANUFACTURER.toLowerCase().contains("oppo")){
                        new BadgeNumberUtil().setOppoBadge(context,newParam);
                    }
                    callback.run("0", ResourseUtil.getStringById(R.string.proxy_setting_success), "");
                } catch (Exception e) {
                    // Failures from the vendor badge helpers are reported with the same parameter
                    // error code as bad input.
                    e.printStackTrace();
                    String code = GlobalCode.SystemInfo.SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS;
                    String msg = GlobalCode.SystemInfo.getMsgByCode(code);
                    callback.run(code, msg, "");
                }

            }else {
                // Code "2" marks an action this class does not handle.
                callback.run("2", "unknown action", "");
            }

        } catch (Exception e) {
            LogHelper.err(SystemInfoNative.class,e.getMessage());
            String code = GlobalCode.SystemInfo.SYSTEMINFO_PARAM_EXCEPTION_ERROR_PARAMS;
            String msg = GlobalCode.SystemInfo.getMsgByCode(code);
            callback.run(code, msg, "");
        }
    }
    /**
     * Returns the web resource version recorded for the current APK version. The preference key is
     * the prefix plus the version name, so version 2.1.0 reads "versions_web_resource_2.1.0", and
     * after an app update the new key has no record yet.
     */
    private String readLocalVersions() {
        //获取apk版本号
        Context baseContext = Platform.getInstance().getApplicationBaseContext();
        String appVersionName = AppUtils.getVersionName(baseContext);
        String temp = VERSIONS_WEB + appVersionName;
        String value = (String) PreferencesUtil.getInstance().init(baseContext).getParam(temp, "");
        // With no record, the configured version_websInitVersion seeds it and is saved under the
        // same key so later calls read it back directly; if the config value is also empty nothing
        // is saved and the empty value is returned.
        if(TextUtils.isEmpty(value)){
            //尚无记录时使用配置中的初始web版本并保存
            String version_initVersion = ConfigPreference.getInstance().getString("version_websInitVersion", "");
            if(!TextUtils.isEmpty(version_initVersion)){
                value = version_initVersion;
                PreferencesUtil.getInstance().init(baseContext).saveParam(temp, value);
            }
        }
        return value;
    }
}
