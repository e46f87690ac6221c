/*
 * Passes the Application lifecycle on to a fixed list of module initializers, called in the same
 * order in both methods. Each call creates new instances, so attachBaseContext and onCreate reach
 * different objects, and nothing kept in instance fields carries over between the two. Because
 * ARouterApplication comes before UpgradeApplication and StartApp, those two run their onCreate
 * after ARouter has been initialized.
 */
package com.obnozo.framework.core;

import android.app.Application;
import android.content.Context;

import com.obnozo.framework.application.ARouterApplication;
import com.obnozo.trace.EventTrackApplication;
import com.torlario.mobile.http.application.HttpApplication;
import com.torlario.upgrade.UpgradeApplication;

import fox.app.start.StartApp;
import fox.core.push.application.GTApplication;
import fox.crash.java.application.YuCrashApplication;
import fox.web.tbs.application.TBSApplication;

/**
 * Application初始化接口
 */

public class ApplicationManager {
    /**
     * 注册初始化方法 attachBaseContext
     * @param base Context
     */
    public static void attachBaseContext(Context base){
        new TBSApplication().attachBaseContext(base);
        new EventTrackApplication().attachBaseContext(base);
        new HttpApplication().attachBaseContext(base);
        new GTApplication().attachBaseContext(base);
        new YuCrashApplication().attachBaseContext(base);
        new ARouterApplication().attachBaseContext(base);
        new UpgradeApplication().attachBaseContext(base);
        new StartApp().attachBaseContext(base);
    }

    /**
     * 注册初始化方法 onCreate
     * @param application Application
     */
    public static void onCreate(Application application){
        // Prints "init" to standard output before any module's onCreate runs.
        System.out.println("init");
        new TBSApplication().onCreate(application);
        new EventTrackApplication().onCreate(application);
        new HttpApplication().onCreate(application);
        new GTApplication().onCreate(application);
        new YuCrashApplication().onCreate(application);
        new ARouterApplication().onCreate(application);
        new UpgradeApplication().onCreate(application);
        new StartApp().onCreate(application);
    }
}
