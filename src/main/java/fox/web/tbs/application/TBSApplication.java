/*
 * Starts the X5 web engine through QbSdk when the application is created, via the IApplicationLike
 * hook. Both init callbacks only log. attachBaseContext does nothing.
 */
package fox.web.tbs.application;

import android.app.Application;
import android.content.Context;

import com.obnozo.framework.facade.template.IApplicationLike;
import com.tencent.smtt.sdk.QbSdk;

import fox.core.util.LogHelper;

/**
 * 腾讯 X5 内核初始化
 */
public class TBSApplication implements IApplicationLike {

    @Override
    public void onCreate(Application application) {
        QbSdk.initX5Environment(application.getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                // This only logs; nothing here waits for the core to finish initialising.
                LogHelper.info(TBSApplication.class, " x5 core init finished");
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                // false：X5 内核未加载，WebView 使用系统内核
                LogHelper.info(TBSApplication.class, " x5 view init finished, x5 = " + isX5);
            }
        });
    }

    /**
     * The interface requires this method, but nothing needs to happen before the base context is
     * attached.
     */
    @Override
    public void attachBaseContext(Context base) {

    }
}
