/*
 * Exposes the boot engine to the framework as the IBootManager at route
 * "/obnozo_engine/BootManager": load runs BootManager.load, clearReleasedFlag delegates to
 * VersionRelease, and init does nothing.
 */
package com.torlario.mobile.engine.api;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.facade.engine.IBootManager;
import com.obnozo.framework.facade.engine.IProgressMonitor;
import com.obnozo.framework.facade.engine.Status;
import com.torlario.mobile.engine.boot.BootManager;
import com.torlario.mobile.engine.version.VersionRelease;

@Route(path = "/obnozo_engine/BootManager")
public class EngineManager implements IBootManager {

    @Override
    public Status[] load(Context context, IProgressMonitor progressMonitor) {
        return BootManager.load(context, progressMonitor);
    }

    @Override
    public void clearReleasedFlag() {
        VersionRelease.clearReleasedFlag();
    }

    @Override
    public void init(Context context) {
    }
}
