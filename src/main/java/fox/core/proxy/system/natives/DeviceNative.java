/*
 * Handles two device bridge actions: dial, which places a call only with CALL_PHONE permission,
 * and getCurrentType, which returns the network type as {"netType": …}. Dial goes straight through
 * when the permission is already held and otherwise waits for PermissionHelper's answer.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.content.Context;

import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.Platform;
import fox.core.util.DeviceInfo;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import org.json.JSONObject;

/**
 * 设备相关的native实现
 * dial 打电话给某个号码
 * getCurrentType 获取当前网络类型
 */
public class DeviceNative implements INative {

    /**
     * Log tag used for every message from this class.
     */
    private final Class TAG = DeviceNative.class;
    @Override
    public void init(Context context) {

    }

    /**
     * native调用的入口方法
     *
     * @param action   native方法
     * @param param    参数集合
     * @param callback native回调，结果返回JS层
     */
    @Override
    public void call(final String action, final String param, final ICallback callback) {
        final Context context = Platform.getInstance().getContext();
        try {
            if ("dial".equalsIgnoreCase(action)) {

                final Context appContext = context;
                // This callback may run after call has returned, outside the outer try, so it
                // catches its own errors and reports them as code "2".
                PermissionCallback permissionCallback = new PermissionCallback() {
                    @Override
                    public void onPermissionGranted(String[] permissions) {
                        try {
                            DeviceInfo.dial(appContext, param);
                            LogHelper.info(TAG, "dial success ");
                            callback.run("0", "OK", "");
                        } catch (Exception e) {
                            LogHelper.info(TAG, "dial faild with msg " + e.getMessage());
                            callback.run("2", e.getMessage(), "");
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onPermissionDeclined(String[] permissions) {
                        LogHelper.info(TAG, "没有授权");
                        // A refusal uses code "2" with a localized message rather than a
                        // permission-specific code.
                        callback.run("2", ResourseUtil.getStringById(R.string.proxy_refuse_dial_permisson), "");
                    }
                };
                // If CALL_PHONE is already granted the number is dialed at once and no prompt is
                // shown.
                if (PermissionHelper.hasPermission(Manifest.permission.CALL_PHONE, appContext)) {
                    DeviceInfo.dial(appContext, param);
                    callback.run("0", "OK", "");
                } else {
                    PermissionHelper.requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                            ResourseUtil.getStringById(R.string.call_phone), permissionCallback);
                }
            } else if ("getCurrentType".equals(action)) {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("netType", DeviceInfo.getCurrentType(context));
                LogHelper.info(TAG, "getCurrentType success with value " + jsonObject.toString());
                callback.run("0", "OK", jsonObject);
            }

        } catch (Exception e) {
            LogHelper.info(TAG, "DeviceNative error " + e.getMessage());
            callback.run("2", e.getMessage(), "");
        }
    }

}
