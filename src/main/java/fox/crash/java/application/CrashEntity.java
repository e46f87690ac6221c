/*
 * Gathers the fields of one crash event into an object: a fixed event id plus an inner properties
 * holder. The constructor fills that holder from the caller's time and log text, the device's
 * build info, the stored device id and an app id taken from preferences.
 */
package fox.crash.java.application;

import android.content.Context;
import android.os.Build;

import fox.core.preference.ConfigPreference;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;

public class CrashEntity {

    private String eventId = "crash-logs";

    private Properties properties;

    public CrashEntity(Context context, String time, String crashLog) {
        super();
        properties = new Properties();
        properties.crashLog = crashLog;
        properties.ostype = "Android";
        properties.deviceId = DeviceIdGenerator.readDeviceId(context);
        // The second argument is the value used when the "appId_ebank" preference gives nothing.
        properties.appId =ConfigPreference.getInstance().getString("appId_ebank","10000004");
        properties.version =String.valueOf(AppUtils.getVersionName(context));
        properties.osversion = Build.VERSION.RELEASE;
        properties.time = time;
        properties.devicemodel = Build.MODEL;
        properties.crashLog = crashLog;
        properties.crashSubject = "androidcrash";
    }

    /**
     * This is a non-static inner class, so each holder belongs to the CrashEntity that created it,
     * and only the constructor writes its fields.
     */
    private class Properties {

        private String crashSubject;
        private String deviceId;
        private String appId;
        private String osversion;
        private String time;
        private String version;
        private String devicemodel;
        private String crashLog;
        private String ostype;

    }
}
