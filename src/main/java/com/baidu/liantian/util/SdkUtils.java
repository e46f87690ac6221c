/*
 * Small static helpers for several jobs. They release a Camera and check that every listed
 * permission is granted to this process. They report whether a startup marker file exists or was
 * just written, store server settings into ConfigStore, and build a timestamped .mp4 path.
 */
package com.baidu.liantian.util;

import android.content.Context;
import android.hardware.Camera;
import android.os.Process;

import com.baidu.liantian.base.ErrorCodes;
import com.baidu.liantian.base.SharedPrefsHelper;
import com.baidu.liantian.core.CoreManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {
    public static void releaseCamera(Camera cam) {
        // A null camera is ignored, and errors from release are swallowed.
        if (cam == null) return;
        try {
            cam.release();
        } catch (Throwable t) {
            int err = ErrorCodes.code;
        }
    }

    /**
     * Returns true only when every permission is granted to this pid and uid. An empty array gives
     * true, and any exception gives false.
     */
    public static boolean checkPermissions(Context ctx, String[] perms) {
        try {
            int uid = Process.myUid();
            int pid = Process.myPid();
            int i = 0;
            while (i < perms.length) {
                String perm = perms[i];
                // -1 is PackageManager.PERMISSION_DENIED, and one denial ends the check.
                if (ctx.checkPermission(perm, pid, uid) == -1) {
                    return false;
                }
                i++;
            }
            return true;
        } catch (Throwable t) {
            int err = ErrorCodes.code;
            return false;
        }
    }

    /**
     * Returns true when the ".ffnpp" marker already exists under files/.tmp_liantian_st. It also
     * returns true when "s_a_pl" is set, the marker is missing and CommonUtils.getRunState gives
     * 1, after first asking CommonUtils.writeMarkerFile to write it. Example: flag true, no marker
     * and run state 1 give true; flag false and no marker give false.
     */
    public static boolean checkAndMarkStartup(Context ctx) {
        SharedPrefsHelper prefs = new SharedPrefsHelper(ctx);
        boolean patchConfigExists = prefs.preferences.getBoolean("s_a_pl", false);
        boolean errorMarked = false;

        boolean isFirstRun = false;
        boolean configLoaded = false;

        try {
            File stateDir = new File(ctx.getFilesDir(), ".tmp_liantian_st");
            if (!stateDir.exists()) {
                stateDir.mkdir();
            }
            File markerFile = new File(stateDir, ".ffnpp");
            isFirstRun = !markerFile.exists();
        } catch (Throwable t) {
            int err = ErrorCodes.code;
        }

        // If the directory or marker check threw, isFirstRun stayed false, so the method returns
        // true.
        configLoaded = !isFirstRun;

        if (patchConfigExists && !configLoaded && CommonUtils.getRunState(ctx) == 1) {
            CommonUtils.writeMarkerFile(ctx, ".ffnpp", 0);
            errorMarked = true;
        }

        return errorMarked || configLoaded;
    }

    /**
     * Stores "hs" as JSON text under "lt_sha" and a positive "ws" under "lt_swst". The separate
     * try blocks mean a missing "hs" still lets "ws" be stored.
     */
    public static void saveServerConfig(Context ctx, JSONObject config) {
        if (ctx == null) return;
        ConfigStore store = ConfigStore.getInstance(CoreManager.getInstance(ctx).context);

        try {
            String hosts = config.getJSONArray("hs").toString();
            store.editor.putString("lt_sha", hosts);
            store.editor.commit();
        } catch (JSONException e) {
            int err = ErrorCodes.code;
        }

        try {
            // optInt gives 0 for a missing or non-numeric "ws", which is skipped, so getWindowSize
            // keeps its default of 10 or the last stored value.
            int windowSize = config.optInt("ws");
            if (windowSize > 0) {
                store.editor.putInt("lt_swst", windowSize);
                store.editor.commit();
            }
        } catch (Throwable t) {
            int err = ErrorCodes.code;
        }
    }

    /**
     * Only builds a path such as baseDir/.records/bdv_<millis>.mp4 and does not create the file.
     * Returns null when the directory cannot be made, and two calls in the same millisecond get
     * the same path.
     */
    public static java.io.File createRecordFile(String baseDir) {
        File recordDir = new File(baseDir, ".records");
        if (!recordDir.exists()) {
            if (!recordDir.mkdirs()) {
                return null;
            }
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        return new File(recordDir.getPath() + File.separator + "bdv_" + timestamp + ".mp4");
    }
}
