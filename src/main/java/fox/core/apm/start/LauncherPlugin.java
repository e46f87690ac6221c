/*
 * Measures launch times from activity lifecycle callbacks and reports them to the registered
 * ILaunchTrackListener objects. onStartPlugin registers the single instance with APM for lifecycle
 * events. onActivityCreated and onActivityResumed record a start time and set bits in
 * launcherFlag. The first window-focus change after a create-and-resume, or a finish before
 * resume, triggers collectInfo, which reports on the APM handler thread. Pauses, background stops
 * and background destruction reset the timing state or unregister the plugin.
 */
package fox.core.apm.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fox.core.apm.APM;
import fox.core.apm.core.APMHandlerThread;
import fox.core.apm.core.APMPlugin;
import fox.core.apm.core.ActivityStack;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LauncherPlugin implements APMPlugin, Application.ActivityLifecycleCallbacks {
    private static LauncherPlugin sInstance;
    private Handler mUIHandler;
    private Handler mHandler;
    /**
     * Bit set: createFlag (1) after onActivityCreated and resumeFlag (2) after onActivityResumed;
     * cleared to 0 on pause and after an early-finish collection.
     */
    private int launcherFlag;
    /**
     * Launch start in SystemClock.uptimeMillis; 0 means unset, which makes the next
     * onActivityCreated restart it.
     */
    private long mActivityLauncherTimeStamp;

    /**
     * Cleared after the first cold-launch report; onStartPlugin sets it from whether the process
     * is in the foreground.
     */
    private boolean mIsColdStarUp = true;

    private LauncherPlugin() {
        mUIHandler = new Handler(Looper.getMainLooper());
        //使用APM子线程处理耗时操作
        mHandler = new Handler(APMHandlerThread.getInstance().getHandlerThread().getLooper());
    }

    public static LauncherPlugin getInstance() {
        if (sInstance == null) {
            synchronized (LauncherPlugin.class) {
                if (sInstance == null) {
                    sInstance = new LauncherPlugin();
                }
            }
        }
        return sInstance;
    }

    private Set<ILaunchTrackListener> mILaucherTrackListenerSet = new HashSet<>();


    private void collectInfo(Activity activity) {
        // Read before posting, so a pause that resets the field before the queued task runs cannot
        // change this launch's start.
        final long activityStartTime = mActivityLauncherTimeStamp;
        mHandler.post(() -> {
            //由application初始化，到最后一个界面回调onWindowFocusChanged之间的时间
            if (mIsColdStarUp) {
                mIsColdStarUp = false;
                for (ILaunchTrackListener launcherTrackListener : mILaucherTrackListenerSet) {
                    // Taken inside the loop, so each listener gets its own wall-clock end time;
                    // the activity cost below uses uptimeMillis to match
                    // mActivityLauncherTimeStamp.
                    long endTime = System.currentTimeMillis();
                    launcherTrackListener.onAppColdLaunchCost(LauncherHelpProvider.sStartUpTimeStamp, endTime);
                }
            }
            //由界面初始化，到最后一个界面回调onWindowFocusChanged之间的时间
            for (ILaunchTrackListener launcherTrackListener : mILaucherTrackListenerSet) {
                launcherTrackListener.onActivityLaunchCost(activity,
                        activityStartTime, SystemClock.uptimeMillis(), activity.isFinishing());
            }
        });
    }

    public void addLaunchTrackListener(ILaunchTrackListener laucherTrackListener) {
        mILaucherTrackListenerSet.add(laucherTrackListener);
    }

    public void removeLaunchTrackListener(ILaunchTrackListener laucherTrackListener) {
        mILaucherTrackListenerSet.remove(laucherTrackListener);
    }

    public interface ILaunchTrackListener {

        public void onActivityLaunchCost(Activity activity, long startTime, long endTime, boolean isFinishing);

        public void onAppColdLaunchCost(long startTime, long endTime);

    }

    private static int createFlag = 1;
    private static int resumeFlag = 2;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        // The start is reset when none is set, when the stack has no bottom activity, or when this
        // activity is the bottom one; otherwise the time set at the previous activity's pause is
        // kept.
        if (mActivityLauncherTimeStamp == 0 || ActivityStack.getInstance().getBottomActivity() == null ||
                ActivityStack.getInstance().getBottomActivity() == activity) {
            mActivityLauncherTimeStamp = SystemClock.uptimeMillis();
        }
        launcherFlag = launcherFlag | createFlag;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                //activity在创建后即finish（未走到onResume）时，直接采集
                if (!(activity.isFinishing()) || (launcherFlag ^ createFlag) != 0) {
                    return;
                }
                collectInfo(activity);
                launcherFlag = 0;
                mActivityLauncherTimeStamp = SystemClock.uptimeMillis();
            }
        });
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Only a resume that follows a create since the last pause is measured. Returning to an
        // existing activity after onActivityPaused set the flag to 0 is skipped, and a second
        // resume is skipped by the resume bit.
        if (launcherFlag != 0 && ((launcherFlag & resumeFlag) == 0)) {
            launcherFlag = launcherFlag | resumeFlag;
            //当最上面的界面完成处理后，会回调，则此时则获取到启动启动的所有的时间。发送自定义消息
            ViewTreeObserver.OnWindowFocusChangeListener windowFocusChangeListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            collectInfo(activity);
                        }
                    });
                    // Removing itself makes the listener fire once per launch, whether focus was
                    // gained or lost.
                    activity.getWindow().getDecorView().getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                }
            };
            activity.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusChangeListener);
        }
    }

    @Override
    public void onActivityPostResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        //如果是activity切换到另一个activity，这里会被调用，处理完oncreate onpause ，onstart onresume方法，此时可以获取两个间的时差
        mActivityLauncherTimeStamp = SystemClock.uptimeMillis();
        launcherFlag = 0;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (ActivityStack.getInstance().isInBackGround()) {
            // Zero forces the next onActivityCreated to take a fresh start time, so time spent in
            // the background is not counted.
            mActivityLauncherTimeStamp = 0;
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        //应用处于后台，关闭插件、去掉所有监听器
        if (ActivityStack.getInstance().isInBackGround()) {
            onClosePlugin();
            APM.getInstance().unRegisterCollieListenerAll();
        }
    }

    @Override
    public void onStartPlugin() {
        APM.getInstance().addActivityLifecycleCallbacks(this);
        // A process started without foreground importance reports no cold launch.
        mIsColdStarUp = isForegroundProcess(APM.getInstance().getApplication());
    }

    @Override
    public void onClosePlugin() {
        APM.getInstance().removeActivityLifecycleCallbacks(this);
    }

    public static boolean isForegroundProcess(Context application) {
        ActivityManager processInfo = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = processInfo.getRunningAppProcesses();

        // Finds this process by pid and checks for foreground importance; returns false if the
        // process is not listed.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
            if (android.os.Process.myPid() == appProcess.pid) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }

        return false;
    }
}
