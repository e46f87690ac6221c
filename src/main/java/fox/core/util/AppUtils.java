/*
 * Adds static helpers for app metadata, locale, unit conversion, foreground state, intent
 * availability, query-string parsing and a debuggability check. It extends the framework's
 * AppUtils, so those inherited members remain reachable through this class. Package lookups return
 * empty values or nulls instead of throwing.
 */
package fox.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.text.TextUtils;

import fox.core.Platform;
import fox.core.apm.core.ActivityStack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * 应用程序工具类。调试开关沿用 com.obnozo.framework.core.AppUtils（同一个 isDebug 字段），
 * 这里补充应用信息相关的方法。
 */
public class AppUtils extends com.obnozo.framework.core.AppUtils {

    /**
     * 获取版本名称，取不到时返回空串
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 获取版本号，取不到时返回 0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Falls back to 0 when package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The error is logged, and null is returned so both version getters can fall back to
            // defaults.
            LogHelper.error(AppUtils.class, e.getMessage(), e);
            return null;
        }
    }

    /**
     * 获取包名
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取应用名称
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // String.valueOf turns the CharSequence label into a String.
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /**
     * 获取应用图标
     */
    public static Drawable getApplicationIcon(Context context) {
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }

    /**
     * 获取应用的启动 Intent（桌面图标打开的界面）
     */
    public static Intent getPackageIntent(Context context) {
        // Null when the package declares no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * 当前应用语言，如 zh-CN
     */
    public static String getAppLanguage() {
        // The JVM default locale is used only when the platform has no application context yet.
        Locale locale = Locale.getDefault();
        Context context = Platform.getInstance().getApplicationContext();
        if (context != null) {
            locale = context.getResources().getConfiguration().locale;
        }
        // For example, zh with CN gives zh-CN, and en with an empty country gives en.
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage()
                : locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * dp 转 px
     */
    public static int dp2px(float dp, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values. For
        // example, 10 dp at density 2.625 is 26.25, which becomes 26.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 应用是否在前台（有已启动的界面）
     */
    public static boolean appIsForeGround() {
        // Returns the negation of the activity stack's background flag.
        return !ActivityStack.getInstance().isInBackGround();
    }

    /**
     * 是否有界面能响应该 action
     */
    public static boolean isAvaliable(String action) {
        Context context = Platform.getInstance().getApplicationContext();
        // With no context or an empty action, the method returns false without asking the package
        // manager.
        if (context == null || TextUtils.isEmpty(action)) {
            return false;
        }
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is
        // what an implicit startActivity would match.
        return !context.getPackageManager().queryIntentActivities(new Intent(action),
                PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * 将 a=1&b=2 形式的参数转换为 {"a":"1","b":"2"}，空串返回 {}
     */
    public static JSONObject paramRequest(String query) {
        JSONObject object = new JSONObject();
        if (TextUtils.isEmpty(query)) {
            return object;
        }
        // For example, a=1&&b=&c gives {"a":"1","b":"","c":""}. Empty segments are skipped, and a
        // repeated key keeps its last value. Nothing is URL-decoded.
        for (String pair : query.split("&")) {
            if (TextUtils.isEmpty(pair)) {
                continue;
            }
            // Splits at the first = only, so x=1=2 gives key x and value 1=2.
            int index = pair.indexOf('=');
            String key = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            try {
                object.put(key, value);
            } catch (JSONException e) {
                LogHelper.error(AppUtils.class, e.getMessage(), e);
            }
        }
        return object;
    }

    /**
     * 发布包的防篡改检查：发布包却可调试（debuggable 被改）或挂着调试器时返回 true
     */
    public static boolean isAdopt(Context context) {
        // True when the manifest marks the app debuggable or a debugger is attached right now.
        // Either condition alone is enough.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable || Debug.isDebuggerConnected();
    }
}
