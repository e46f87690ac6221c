/*
 * Application entry point that fully initializes the framework only in the main process, whose
 * name equals the application id; other processes only get their own WebView data directory on
 * Android 9 and later. attachBaseContext runs first and, in the main process, initializes
 * Platform, MultiDex, ConfigPreference and ApplicationManager. onCreate then sets the debug flag
 * and, in the main process only, calls ApplicationManager.onCreate and registers the lifecycle
 * monitor. The HTTP client, plugin registration and push listener setup run in every process.
 */
package fox.app.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import cn.com.torlario.yuoa.utils.GtPushUtil;
import cn.com.torlario.yuoa.utils.ItServiceUtil;

import com.obnozo.framework.core.ApplicationManager;

import fox.app.BuildConfig;
import fox.app.plugin.CustomPluginManager;
import fox.core.Platform;
import fox.core.preference.ConfigPreference;
import fox.core.util.AppUtils;

import java.util.List;

public class MainApplication extends Application {

    public MainApplication() {
        super();
    }

    @Override
    public void onCreate() {
        // The debug flag is set before super.onCreate and before any initialization below.
        AppUtils.setIsDebug(BuildConfig.DEBUG);

        super.onCreate();

        // Only this block is limited to the main process. If getProcessName returns null,
        // TextUtils.equals gives false and the block is skipped; the calls after it run in every
        // process.
        if (TextUtils.equals(getProcessName(this), BuildConfig.APPLICATION_ID)) {
            ApplicationManager.onCreate(this);
            registerActivityLifecycle();
        }

        //初始化网络框架
        ItServiceUtil.INSTANCE.initOkHttp(MainApplication.this);

        CustomPluginManager.register(this);

        GtPushUtil.addPushMsgListener(this);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        String processName = getProcessName(this);
        if (TextUtils.equals(processName, BuildConfig.APPLICATION_ID)) {
            // This runs before onCreate, so Platform and ConfigPreference are initialized by the
            // time onCreate and the activities use them.
            Platform.getInstance().init(base, this);
            MultiDex.install(this);
            ConfigPreference.getInstance().init();
            ApplicationManager.attachBaseContext(base);

        } else {

            // setDataDirectorySuffix exists from API 28; each non-main process gets a WebView data
            // directory suffixed with its own name, so WebView data is not shared across
            // processes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 9.0+ 非主进程为 WebView 设置独立的数据目录
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    private String getProcessName(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // The current process is found by matching its pid in the running list; the result is null
        // if the list is null or no entry with a name matches.
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
            if (proInfo.pid == android.os.Process.myPid()) {
                if (proInfo.processName != null) {
                    return proInfo.processName;
                }
            }
        }
        return null;
    }


    private void registerActivityLifecycle() {
        // A single monitor is registered for the main process, so its counters cover all
        // activities there.
        registerActivityLifecycleCallbacks(new ActivityLifecycleMonitor());
    }
}
