/*
 * Pushes the app's icon badge count to several vendor launchers, each through the channel its
 * launcher listens on: a broadcast Intent or a ContentResolver.call on a launcher provider. The
 * count arrives as a string. The broadcast paths that carry text send it unchanged, and the others
 * parse it to an int first. Most paths also name the launch activity class, which comes from the
 * package's launch intent via AppUtils.getPackageIntent.
 */
package fox.core.util;

import android.content.Context;
import android.os.Bundle;
import android.net.Uri;
import android.content.Intent;

/**
 * 桌面图标角标（各厂商桌面的接口不同）
 */
public class BadgeNumberUtil {

    /**
     * 小米桌面：应用消息更新广播
     */
    public void setXiaoMiBadge(Context context, String number) {
        // The component is sent as "package/class". With no launch intent, or one without a
        // component, the class part is empty and the value ends in "/".
        Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
        Intent launch = AppUtils.getPackageIntent(context);
        String launcherClass = launch == null || launch.getComponent() == null ? "" : launch.getComponent().getClassName();
        intent.putExtra("android.intent.extra.update_application_component_name",
                context.getPackageName() + "/" + launcherClass);
        intent.putExtra("android.intent.extra.update_application_message_text", number);
        context.sendBroadcast(intent);
    }

    /**
     * Returns the launch activity's class name, or "" when the package has no launch intent or the
     * intent has no component.
     */
    private String getLauncherClassName(Context context) {
        Intent launch = AppUtils.getPackageIntent(context);
        return launch == null || launch.getComponent() == null ? "" : launch.getComponent().getClassName();
    }

    /**
     * 索尼桌面：角标广播
     */
    public void setSonyBadge(Context context, String number) {
        Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", getLauncherClassName(context));
        // The badge is hidden only for the exact string "0"; "00" or "" still shows.
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", !"0".equals(number));
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", number);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 华为桌面：角标 ContentProvider
     */
    public void setHuaweiBadge(Context context, String number) {
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", getLauncherClassName(context));
        // Integer.parseInt throws NumberFormatException for text like "" or "3 ", so the count
        // must be plain digits; the same holds for the other parsing paths.
        extra.putInt("badgenumber", Integer.parseInt(number));
        context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                "change_badge", null, extra);
    }

    /**
     * vivo 桌面：角标广播
     */
    public void setVivoBadge(Context context, String number) {
        Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        intent.putExtra("packageName", context.getPackageName());
        intent.putExtra("className", getLauncherClassName(context));
        intent.putExtra("notificationNum", Integer.parseInt(number));
        context.sendBroadcast(intent);
    }

    /**
     * OPPO 桌面：角标 ContentProvider
     */
    public void setOppoBadge(Context context, String number) {
        Bundle extra = new Bundle();
        extra.putInt("app_badge_count", Integer.parseInt(number));
        context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extra);
    }
}
