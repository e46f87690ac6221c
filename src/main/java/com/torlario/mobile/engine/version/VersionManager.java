/*
 * Boot step that passes start-up to the VersionRelease singleton, which unpacks the bundled
 * version archives, and gives it the caller's monitor wrapped in a SubProgressMonitor with a value
 * of 20. stop only clears the started flag and returns Status(0), and isStarted logs and reports
 * that flag.
 */
package com.torlario.mobile.engine.version;

import android.content.Context;

import com.obnozo.framework.facade.engine.IBoot;
import com.obnozo.framework.facade.engine.IProgressMonitor;
import com.obnozo.framework.facade.engine.Status;
import com.torlario.mobile.engine.boot.SubProgressMonitor;

import fox.core.util.LogHelper;

public class VersionManager implements IBoot {

    private boolean started = false;

    private Class TAG = VersionManager.class;

    @Override
    public Status start(Context context, IProgressMonitor monitor) {
        LogHelper.info(TAG,"start Upgrade Manager.");
        // The flag is set before release runs, so isStarted reports true even when release returns
        // a failure Status.
        started = true;
        SubProgressMonitor releaseSubMonitor = new SubProgressMonitor(monitor, 20);
        VersionRelease versionRelease=VersionRelease.getInstance();
        // The Status returned by release is passed back, so a failed unpacking is reported to
        // the caller.
        Status status = versionRelease.release(releaseSubMonitor);
        return status;
    }

    @Override
    public Status stop(Context context, IProgressMonitor monitor) {
        LogHelper.info(TAG,"stop Upgrade Manager.");
        started = false;
        Status status = new Status(0);
        return status;
    }

    @Override
    public boolean isStarted() {
        LogHelper.info(TAG,"isStarted Upgrade Manager.");
        return started;
    }



}
