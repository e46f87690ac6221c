/*
 * Tracks live activities in creation order, and a running count of started ones, through the
 * lifecycle callbacks that APM.init registers.
 */
package fox.core.apm.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

/**
 * 界面栈：记录存活的界面和已启动（可见）的界面数
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static final ActivityStack sInstance = new ActivityStack();

    private final LinkedList<Activity> mActivities = new LinkedList<>();
    /**
     * Goes up in onActivityStarted and down in onActivityStopped. It can drop below zero if an
     * activity that started before registration later stops, and isInBackGround allows for this by
     * testing <= 0.
     */
    private int mStartedCount;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return sInstance;
    }

    /**
     * 最早创建且仍存活的界面，没有时为 null
     */
    public Activity getBottomActivity() {
        // The first entry is the earliest created activity that has not yet been destroyed.
        return mActivities.isEmpty() ? null : mActivities.getFirst();
    }

    /**
     * 没有已启动的界面即在后台
     */
    public boolean isInBackGround() {
        return mStartedCount <= 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }
}
