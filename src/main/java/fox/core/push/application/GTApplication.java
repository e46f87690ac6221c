/*
 * Starts push setup when the application is created. SDK initialization and registration of the
 * intent service run in a pooled background task named "initGT". The local notification channel is
 * created on the calling thread. The channel step does not wait for that task, so the two may
 * finish in either order.
 */
package fox.core.push.application;

import android.app.Application;
import android.content.Context;

import com.igexin.sdk.PushManager;
import com.obnozo.framework.facade.template.IApplicationLike;
import com.obnozo.push.notification.LocalNotificationManager;

import fox.core.push.service.LocalIntentService;
import fox.core.push.service.LocalPushService;
import fox.core.threadpool.YuExecutors;

public class GTApplication implements IApplicationLike {
    @Override
    public void onCreate(final Application application) {

        YuExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 注册 SDK 广播 onReceive 回调接收器
                PushManager.getInstance().initialize(application.getApplicationContext(), LocalPushService.class);
                // Runs after initialize in the same task, so LocalIntentService is registered only
                // once the SDK has been initialized with LocalPushService.
                PushManager.getInstance().registerPushIntentService(application.getApplicationContext(),
                        LocalIntentService.class);
            }
        }, "initGT");
        LocalNotificationManager.getInstance().createNotificationChannel(application);
    }

    @Override
    public void attachBaseContext(Context base) {

    }
}
