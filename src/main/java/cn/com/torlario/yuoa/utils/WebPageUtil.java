/*
 * Builds web page URLs and opens them in MyWebActivity. Relative URLs are resolved against the
 * directory of the configured web_startUrl.
 */
package cn.com.torlario.yuoa.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.torlario.yuoa.MyWebActivity;
import cn.com.torlario.yuoa.login.LoginUserInfo;

import fox.core.preference.ConfigPreference;

public class WebPageUtil {

    /**
     * A relative page path; the page id is appended after the equals sign.
     */
    public static final String customPageUrl = "customPageIndex.html?setCustomPage=";

    /**
     * An empty pageId opens nothing. For example, pageId "p1" with params {"a":1} gives
     * customPageIndex.html?setCustomPage=p1&pageParams=%7B%22a%22%3A1%7D, while params "{}" adds
     * no pageParams part.
     */
    public static void openWebPage(Context mContext, String pageId, String pageParams) {
        if (!TextUtils.isEmpty(pageId)) {
            String url = customPageUrl + pageId;
            if (!pageParams.equals("{}")) {
                url += "&pageParams=" + Uri.encode(pageParams);
            }
            openWebPage(mContext, url, true);
        }
    }

    /**
     * Defaults are a transparent status bar and no loading indicator.
     */
    public static void openWebPage(Context mContext, String url) {
        openWebPage(mContext, url, true);
    }

    public static void openWebPage(Context mContext, String url, boolean transStatusBar) {
        openWebPage(mContext, url, transStatusBar, false);
    }

    public static void openWebPage(Context mContext, String url, boolean transStatusBar, boolean showLoading) {
        String startUrl = url;
        // Only http, https and file URLs are kept as they are; any other value is prefixed with
        // the start URL's directory, which may be "".
        if (!(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:///"))) {
            startUrl = getWWW_Path() + url;
        }
        Intent intent = new Intent(mContext, MyWebActivity.class);
        intent.putExtra("startUrl", startUrl);
        intent.putExtra("transStatusBar", transStatusBar);
        intent.putExtra("showLoading", showLoading);
        // NEW_TASK lets a non-Activity context, such as the application, start the page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static String getWWW_Path() {
        try {
            String webStartUrl = ConfigPreference.getInstance().getString("web_startUrl", "");
            if (TextUtils.isEmpty(webStartUrl)) {
                return "";
            }
            String[] parts = webStartUrl.split("/");
            String url = "";
            for (int i = 0; i < parts.length; i++) {
                if (i < parts.length - 1) {
                    url += parts[i] + "/";
                }
            }
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Encrypts "userNo,timestamp" with EncryptTool, so the result changes on every call; it
     * returns "" if encryption throws.
     */
    public static String getActorno() {
        String actorno = "";
        try {
            String userNo = LoginUserInfo.getUserNo();
            String timestamp = "" + System.currentTimeMillis();
            String encStr = userNo + "," + timestamp;
            EncryptTool encryptTool = new EncryptTool();
            actorno = encryptTool.encryptString(encStr, "ENCRYPTION_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actorno;
    }

}
