/*
 * Deletes the paths listed, comma-separated, under the configuration key environment_clearDirs,
 * one FileAccessor.delete call per entry in list order, as a boot step. start always marks the
 * step started and returns Status(0), and stop only returns Status(0).
 */
package com.torlario.mobile.engine.environment;

import android.content.Context;

import com.obnozo.framework.facade.engine.IBoot;
import com.obnozo.framework.facade.engine.IProgressMonitor;
import com.obnozo.framework.facade.engine.Status;

import fox.core.file.FileAccessor;
import fox.core.preference.ConfigPreference;
import fox.core.util.LogHelper;
import fox.core.util.StringUtil;

public class EnvReady implements IBoot {

    private boolean started = false;

    public EnvReady() {
    }

    public Status start(Context context, IProgressMonitor monitor) {
        try {
            String clearDirStr = ConfigPreference.getInstance().getString("environment_clearDirs","");
            String[] clearDirs = StringUtil.split(clearDirStr, ",");
            FileAccessor fileAccessor = FileAccessor.getInstance();
            for (int i = 0; i < clearDirs.length; i++) {
                fileAccessor.delete(clearDirs[i]);
            }
        }catch (Exception e){
            // Any failure while reading the list or deleting is only logged, so a bad entry stops
            // the remaining deletions but never fails the boot.
            LogHelper.err(EnvReady.class, e.getMessage());
        }
        started = true;
        Status status = new Status(0);
        return status;
    }

    public Status stop(Context context, IProgressMonitor monitor) {
        Status status = new Status(0);
        return status;
    }

    public boolean isStarted() {
        return started;
    }



}
