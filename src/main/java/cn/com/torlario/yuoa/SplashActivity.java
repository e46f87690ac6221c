/*
 * Runs the startup screen: onCreate shows the splash layout, starts a service, begins engine
 * loading on a background executor, styles the status bar and stores any offline push URL found in
 * the launch intent. The background task loads the engine and checks each returned Status in
 * order. A result code of 1 or 4 finishes the activity, and 3 finishes it and relaunches the app.
 * Otherwise finishBoot shows the privacy dialog on the UI thread, and the dialog's callback starts
 * the update check, which onDestroy cancels.
 */
package cn.com.torlario.yuoa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.com.torlario.yuoa.common.MyBaseActivity;
import cn.com.torlario.yuoa.utils.AppUpdateUtil;
import cn.com.torlario.yuoa.utils.GtPushUtil;
import cn.com.torlario.yuoa.utils.StatusBarUtils;

import com.obnozo.framework.facade.engine.IBootManager;
import com.obnozo.framework.facade.engine.Status;

import fox.core.interfaces.ModuleRouterManager;
import fox.core.protocol.PrivacyServiceProtocolDialog;
import fox.core.threadpool.YuExecutors;

import org.json.JSONObject;

public class SplashActivity extends MyBaseActivity {

    private static final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        startService(new Intent(this, cn.com.torlario.PreventHijackingService.class));
        // Loading runs asynchronously, so the status bar styling and push handling below happen
        // before boot has finished.
        initHybridCore();
        StatusBarUtils.setTransparentForWindow(this);
        StatusBarUtils.setDarkMode(this);
        handleOffPush();
    }

    private void initHybridCore() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                IBootManager bootManager = ModuleRouterManager.engine();
                // With no engine available there is nothing to load, so the splash closes without
                // relaunching.
                if (bootManager == null) {
                    cancelBoot();
                    return;
                }
                ProgressMonitor monitor = new ProgressMonitor();
                Status[] statusList = bootManager.load(getApplicationContext(), monitor);
                // The first status with code 1, 3 or 4 decides the outcome and stops the scan; any
                // other code is passed over, so finishBoot runs only when none of those three
                // appear.
                for (Status status : statusList) {
                    // 1: cancel, 3: reboot required, 4: crash, cancel application
                    if (status.getResultCode() == 1) {
                        cancelBoot();
                        return;
                    }
                    if (status.getResultCode() == 3) {
                        reBoot();
                        return;
                    }
                    if (status.getResultCode() == 4) {
                        cancelBoot();
                        return;
                    }
                }
                finishBoot();
            }
        };
        YuExecutors.getInstance().execute(runnable, TAG);
    }

    public void cancelBoot() {
        finish();
    }

    /**
     * Finishes this instance, then starts the package's launch activity again with
     * FLAG_ACTIVITY_CLEAR_TOP; it is reached from the executor thread of initHybridCore.
     */
    public void reBoot() {
        finish();
        Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private void finishBoot() {
        Log.e(TAG, "finishBoot: ");
        // The boot task runs on an executor thread, so the dialog is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrivacyServiceProtocolDialog.show(SplashActivity.this, () -> {
                    AppUpdateUtil.INSTANCE.check();
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the update check that the privacy dialog callback may have started.
        AppUpdateUtil.INSTANCE.cancel();
    }

    /**
     * 处理离线推送消息
     */
    private void handleOffPush() {
        // Any exception while reading the payload is only printed, so a malformed push does not
        // stop the splash.
        try {
            Intent intent = this.getIntent();
            if (intent != null) {
                String payload = intent.getStringExtra("payload");
                // Example: a payload of {"url":"x"} saves "x"; a payload without a url key saves
                // the empty string that optString returns.
                if (!TextUtils.isEmpty(payload)) {
                    JSONObject jsonObject = new JSONObject(payload);
                    String url = jsonObject.optString("url");
                    GtPushUtil.savePushMsg(this, url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
