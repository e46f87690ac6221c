/*
 * onCreate logs and then calls ResourceUpgradeManager.useNewVersionIfNeed, so the offline version
 * check runs at each application start; attachBaseContext does nothing.
 */
package com.torlario.upgrade;

import android.app.Application;
import android.content.Context;

import com.obnozo.framework.facade.template.IApplicationLike;
import com.torlario.upgrade.web.ResourceUpgradeManager;

import fox.core.util.LogHelper;

public class UpgradeApplication implements IApplicationLike {

    @Override
    public void onCreate(Application application) {
        LogHelper.info(UpgradeApplication.class, " UpgradeApplication oncrete");
        //启动时，检查下离线的新版本
        ResourceUpgradeManager.useNewVersionIfNeed();
    }

    @Override
    public void attachBaseContext(Context base) {

    }

}
