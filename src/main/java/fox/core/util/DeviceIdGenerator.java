/*
 * Returns a random device id, created on the first call and kept in preferences under one key for
 * all later calls.
 */
package fox.core.util;

import android.content.Context;

import java.util.UUID;

/**
 * A device id made once and kept in the preferences.
 */
public class DeviceIdGenerator {
    private static final String KEY = "fox_device_id";

    public static synchronized String readDeviceId(Context context) {
        PreferencesUtil preferences = PreferencesUtil.getInstance().init(context);
        String id = (String) preferences.getParam(KEY, "");
        if (id == null || id.length() == 0) {
            // A UUID without hyphens gives 32 hex characters. synchronized keeps two concurrent
            // first calls from saving different ids.
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.saveParam(KEY, id);
        }
        return id;
    }
}
