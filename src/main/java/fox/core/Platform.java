/*
 * Holds process-wide app state in one instance: the UI handler and thread, the base and
 * application contexts, a weakly held list of activities, the registered web view managers, a
 * native router and a lazily built ExtensionRegistry. init must run on the main thread before
 * runOnUiThread or runOnUiThreadDelay, since both post to the handler it creates. Activities enter
 * through registerActivity and leave through unRegisterActivity. The newest unfinished one backs
 * getContext and supplies the registry's context, and exitApp acts on the same list.
 */
package fox.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.google.gson.JsonObject;

import fox.core.plugin.ExtensionRegistry;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Platform {

    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the way
     * in.
     */
    public static Platform instance = new Platform();


    public static Platform getInstance() {
        return instance;
    }

    private INativeRouterBehavior mINativeRouters;

    public INativeRouterBehavior getmINativeRouters() {
        return mINativeRouters;
    }

    public void setmINativeRouters(INativeRouterBehavior mINativeRouters) {
        this.mINativeRouters = mINativeRouters;
    }

    private Lock lock = new ReentrantLock();

    /**
     * volatile so that the unlocked first null check in getExtensionRegistry sees a registry fully
     * built by another thread.
     */
    private volatile ExtensionRegistry extensionRegistry;


    private List<IWebViewManager> webViewManagers = new ArrayList<>();

    public ExtensionRegistry getExtensionRegistry() {
        if (extensionRegistry == null) {
            //保证线程安全
            lock.lock();
            try {
                if (extensionRegistry == null) {
                    // Needs at least one registered, unfinished activity, because the registry
                    // takes its application context from getTopRecordActivity.
                    extensionRegistry = new ExtensionRegistry(getTopRecordActivity().getApplicationContext());
                }
            } finally {
                lock.unlock();
            }
        }
        return extensionRegistry;
    }


    public void cleanExtensionRegistry() {
        // The next getExtensionRegistry call builds a new registry.
        extensionRegistry = null;
    }


    public void addWebViewManager(IWebViewManager webViewManager) {
        webViewManagers.add(webViewManager);

        String webViewId = webViewManager.getWebViewId();

        int size = webViewManagers.size();
        LogHelper.info(Platform.class, " add addWebViewManager id " + webViewId + " size = " + size);
    }

    public void removeWebManagerById(String webViewId) {
        for (IWebViewManager iWebViewManager : webViewManagers) {
            if (TextUtils.equals(webViewId, iWebViewManager.getWebViewId())) {
                // Removing inside the for-each loop works here only because the loop breaks at
                // once; only the first manager with a matching id is removed.
                webViewManagers.remove(iWebViewManager);
                break;
            }
        }
    }

    /**
     * Returns the first manager whose id equals webViewid, or null; TextUtils.equals treats two
     * nulls as equal.
     */
    public IWebViewManager getWebViewManagerByid(String webViewid) {

        for (IWebViewManager iWebViewManager : webViewManagers) {
            if (TextUtils.equals(iWebViewManager.getWebViewId(), webViewid)) {
                return iWebViewManager;
            }
        }
        return null;
    }


    /**
     * Builds one JSON object per manager, in registration order, with the keys url and id_wvobj.
     */
    public List<JsonObject> getAllWebViews() {
        List<JsonObject> webs = new ArrayList<>();
        for (IWebViewManager iWebViewManager : webViewManagers) {
            JsonObject obj = new JsonObject();
            obj.addProperty("url", iWebViewManager.getWebViewUrl());
            obj.addProperty("id_wvobj", iWebViewManager.getWebViewId());
            webs.add(obj);
        }
        return webs;
    }


    private Handler uiHandler;
    private Thread uiThread;

    public void runOnUiThread(Runnable runnable) {
        // Off the UI thread the runnable is queued and runs later; on the UI thread it runs
        // synchronously before this method returns.
        if (Thread.currentThread() != uiThread) {
            uiHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    public void runOnUiThreadDelay(Runnable runnable, long delay) {
        uiHandler.postDelayed(runnable, delay);
    }

    public Context getContext() {
        return getTopRecordActivity();
    }

    public Resources getResources() {
        return getApplicationBaseContext().getResources();
    }

    private Context baseContext;

    @MainThread
    public void init(Context baseContext, Application application) {
        this.baseContext = baseContext;
        this.application = application;
        if (uiHandler == null) {
            uiHandler = new Handler();
        }
        if (uiThread == null) {
            uiThread = Thread.currentThread();
        }
    }

    public boolean isUIThread() {
        Thread curThread = Thread.currentThread();
        return uiThread == curThread;
    }

    public Context getApplicationBaseContext() {
        return baseContext;
    }


    /**
     * WeakReferences let finished activities be garbage collected; entries whose referent is gone
     * stay in the list and are skipped by the readers.
     */
    private List<WeakReference<Activity>> recordActivityList = new LinkedList<>();
    private Application application;

    public Context getApplicationContext() {
        if (application == null) {
            return null;
        }
        return application.getApplicationContext();
    }

    public void registerActivity(Activity activity) {
        if (activity != null) {
            recordActivityList.add(new WeakReference<Activity>(activity));
        }
    }


    /**
     * 从记录列表中移除activity
     *
     * @param activity
     */
    public void unRegisterActivity(Activity activity) {
        if (recordActivityList != null) {
            for (int i = 0; i < recordActivityList.size(); i++) {
                WeakReference<Activity> activityWeakReference = recordActivityList.get(i);
                Activity activityRef = activityWeakReference.get();
                // Only the first live entry holding this same instance is removed; cleared
                // references stay.
                if (activityRef != null && activityRef == activity) {
                    recordActivityList.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * 获取前台栈顶的activity
     *
     * @return
     */
    public Activity getTopRecordActivity() {
        if (!recordActivityList.isEmpty()) {
            // Scans from the end, so the most recently registered activity that is still
            // referenced and not finishing wins; returns null if none qualifies.
            for (int i = recordActivityList.size() - 1; i >= 0; i--) {
                WeakReference<Activity> webViewWeakReference = recordActivityList.get(i);
                if (webViewWeakReference != null) {
                    Activity activity = webViewWeakReference.get();
                    if (activity != null && !activity.isFinishing()) {
                        return activity;
                    }
                }
            }
        }

        return null;
    }

    /**
     * 退出应用，销毁所有前台activity
     */
    public void exitApp() {
        if (recordActivityList != null) {
            for (int i = 0; i < recordActivityList.size(); i++) {
                WeakReference<Activity> webViewWeakReference = recordActivityList.get(i);
                if (webViewWeakReference != null) {
                    Activity activity = webViewWeakReference.get();
                    if (activity != null && !activity.isFinishing()) {
                        // The list itself is left unchanged here.
                        activity.finish();
                    }
                }
            }
        }

    }


    public void reStartApp() {
        if (getApplicationContext() != null) {
            Intent launcherIntent = AppUtils.getPackageIntent(getApplicationContext());
            // NEW_TASK is required when starting an activity from the application context, and
            // CLEAR_TASK clears the existing task so the launcher activity starts fresh.
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getApplicationContext().startActivity(launcherIntent);
        }

    }

    private Platform() {
    }
}
