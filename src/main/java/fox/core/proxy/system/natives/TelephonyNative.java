/*
 * Answers phone identity queries (IMEI, IMSI, phone number) from TelephonyUtil, but only after
 * READ_PHONE_STATE is granted. call requests the permission with a rationale text and passes the
 * action on to invoke once it is granted; a refusal replies "2" with a permission message instead.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.content.Context;

import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.util.ResourseUtil;
import fox.core.util.TelephonyUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

public class TelephonyNative implements INative {

    @Override
    public void init(Context context) {


    }

    @Override
    public void call(final String action, final String param, final ICallback callback) {
        // Every action, including an unknown one, waits on this permission request before it is
        // answered.
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permissions) {
                invoke(action, param, callback);
            }

            @Override
            public void onPermissionDeclined(String[] permissions) {
                callback.run("2", ResourseUtil.getStringById(R.string.proxy_no_permisson_dial), "");
            }
        };
        String content = ResourseUtil.getStringById(R.string.phone_state);
        PermissionHelper.requestPermissions(new String[]{Manifest.permission
                .READ_PHONE_STATE}, content, permissionCallback);
    }

    /**
     * invoke does no permission check of its own; in this class it is reached only from
     * onPermissionGranted.
     */
    public void invoke(String action, String param, ICallback callback) {
        try {
            String value;
            if ("getIMEI".equalsIgnoreCase(action)) {
                value = TelephonyUtil.getIMEI();
                callback.run("0", "", value);
            } else if ("getIMSI".equalsIgnoreCase(action)) {
                value = TelephonyUtil.getIMSI();
                callback.run("0", "", value);
            } else if ("getNumber".equalsIgnoreCase(action)) {
                value = TelephonyUtil.getNumber();
                callback.run("0", "", value);
            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (Exception e) {
            // Any failure replies "2" with the exception message, the same code used for an
            // unknown action.
            callback.run("2", e.getMessage(), "");
        }

    }
}
