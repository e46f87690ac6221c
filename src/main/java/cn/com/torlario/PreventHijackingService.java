/*
 * A started service that checks every second, on the Handler of the thread that created it,
 * whether this app's package is in a foreground process. When the app drops to the background it
 * shows one toast with the app label, and it shows no more until the app comes back to the front.
 * onStartCommand posts the first check, and each run of mTask posts the next one. onDestroy and
 * stopService remove the pending run. The count and hasStart fields control when the toast is
 * shown and keep the loop from starting twice.
 */
package cn.com.torlario;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PreventHijackingService extends Service {
    private String mAppLabel;
    /**
     * Stays 0 while the app is in front; it becomes 1 after the background toast, so the toast
     * appears only once per stay in the background.
     */
    public int count = 0;
    /**
     * Ensures repeated start commands post only one polling chain.
     */
    private boolean hasStart = false;

    HashMap<String, Class<?>> mSadStories = new HashMap<>();
    Handler mHandler = new Handler();

    Runnable mTask = new Runnable() {
        @Override
        public void run() {
            boolean inFront = isOwnPackageInFront();

            if (!inFront) {
                if (count <= 0) {
                    count++;
                    showTextToast(mAppLabel + "已进入后台运行");
                }
            }

            if (inFront) {
                count = 0;
            }

            // The task reposts itself, so polling continues until its callbacks are removed.
            mHandler.postDelayed(mTask, 1000);
        }
    };

    /**
     * Returns true only when some process with IMPORTANCE_FOREGROUND lists this package in
     * pkgList. A null process list counts as background.
     */
    private boolean isOwnPackageInFront() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.pkgList != null && Arrays.asList(process.pkgList).contains(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves the label shown to users from PackageManager. Returns null if the package lookup
     * throws NameNotFoundException.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        String applicationName = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationName;
    }

    @Override
    public void onCreate() {
        // The label is read once here and reused by every toast.
        mAppLabel = getApplicationName();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mTask);
        mTask = null;
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Stops the service when its task is swiped away, which leads to onDestroy removing the
        // polling callback.
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (!hasStart) {
            hasStart = true;
            mHandler.postDelayed(mTask, 1000);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean stopService(Intent name) {
        // This overrides Context.stopService on the service object. Besides delegating, it cancels
        // the pending poll and clears hasStart.
        mHandler.removeCallbacks(mTask);
        mTask = null;
        hasStart = false;
        return super.stopService(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; any bind attempt gets this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private Toast toast = null;

    /**
     * Keeps one Toast and replaces its text, so repeated messages replace each other instead of
     * queuing.
     */
    private void showTextToast(String msg) {
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
}
