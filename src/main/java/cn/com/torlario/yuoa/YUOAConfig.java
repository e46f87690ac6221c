/*
 * Holds the login marker and server addresses that requests are built from; the app, old-login and
 * notification URLs are formed by appending paths to URL_BASE.
 */
package cn.com.torlario.yuoa;

public class YUOAConfig {

    /**
     * 登录标识
     */
    public static String LOGIN_SID = "YX@login";

    /**
     * OA 服务地址
     */
    public static String URL_BASE = "https://app.company.example/";


    public static String URL_FILE = "https://files.company.example";

    /**
     * 应用服务地址
     */
    public static String URL_YUSYAPP = URL_BASE + "companyApp";

    /**
     * These derived strings are fixed when the class initializes, so assigning URL_BASE later does
     * not change them.
     */
    public static String URL_OLD_LOGIN = URL_BASE + "yxapp/main/appLogin.do";

    /**
     * 通知公告服务地址
     */
    public static String URL_NOTIFICATION_APP =URL_BASE + "companyNotificationApp";

}
