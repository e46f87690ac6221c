/*
 * Singleton entry point. It keeps the Application from the first init, registers ActivityStack's
 * lifecycle callbacks once, and passes each listener to LauncherPlugin. It also remembers each
 * listener so that unRegisterCollieListenerAll can detach them all.
 */
package fox.core.apm;

import android.app.Application;

import fox.core.apm.core.ActivityStack;
import fox.core.apm.start.LauncherPlugin;

import java.util.HashSet;
import java.util.Set;

/**
 * APM 入口：保存 Application，登记界面栈，启动启动耗时插件并转交监听器。
 */
public class APM {
    private static final APM sInstance = new APM();

    private Application mApplication;

    /**
     * 通过 init 加入的监听器，unRegisterCollieListenerAll 时全部移除
     */
    private final Set<ApmLisenter> mListeners = new HashSet<>();

    private APM() {
    }

    public static APM getInstance() {
        return sInstance;
    }

    /**
     * 界面栈先于插件注册，插件回调里读到的栈状态已是最新。
     */
    public void init(Application application, ApmLisenter lisenter) {
        // Only the first call stores the application and registers the stack, so repeated init
        // calls never register it twice; later Application arguments are ignored.
        if (mApplication == null) {
            mApplication = application;
            addActivityLifecycleCallbacks(ActivityStack.getInstance());
        }
        mListeners.add(lisenter);
        LauncherPlugin.getInstance().addLaunchTrackListener(lisenter);
        // The plugin is started on every init call, not just the first.
        LauncherPlugin.getInstance().onStartPlugin();
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * Needs a prior init, because before that mApplication is null.
     */
    public void addActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        mApplication.registerActivityLifecycleCallbacks(callbacks);
    }

    public void removeActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        mApplication.unregisterActivityLifecycleCallbacks(callbacks);
    }

    /**
     * 移除所有启动耗时监听器
     */
    public void unRegisterCollieListenerAll() {
        for (ApmLisenter lisenter : mListeners) {
            LauncherPlugin.getInstance().removeLaunchTrackListener(lisenter);
        }
        mListeners.clear();
    }
}
