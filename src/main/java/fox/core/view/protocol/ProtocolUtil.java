/*
 * Shows the consent dialog on first launch and reports the user's agreement to the gateway in the
 * background. initDialog reads two local-storage flags: agree, set as soon as the user accepts,
 * and authFlag, set only after the upload succeeds. ProtocolAgree waits on a pool thread until the
 * gateway address and appId are configured, then posts the agreement, and its success callback
 * writes authFlag. Because the two flags are written at different times, a launch where agree is
 * set but authFlag is empty repeats only the upload.
 */
package fox.core.view.protocol;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.thjhsoft.protocal.ChildrenModeDialog;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.facade.IStorageFactory;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;

import fox.core.Platform;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.threadpool.YuExecutors;
import fox.core.util.LogHelper;

import java.util.HashMap;

/**
 * 处理授权协议的工具类
 */
public class ProtocolUtil {


    private static final String TAG = "ProtocolUtil";
    private static final String PROTOCOL_URL_SUFFIX = "/ebank/T01015";

    /**
     * 初始化协议弹框，如果已经同意过协议，则直接上传授权接口即可。
     */
    public static void initDialog(Fragment fragment) {
        // When no storage factory is registered, neither the dialog nor the upload happens; the
        // fragment only supplies the child fragment manager that hosts the dialog.
        IStorageFactory iStorageFactory = ModuleRouterManager.getStorage();
        if (null != iStorageFactory) {
            String authFlag = iStorageFactory.getLocalStorage().get("authFlag");
            String agree = iStorageFactory.getLocalStorage().get("agree");
            LogHelper.info(ProtocolUtil.class, "authFlag=" + authFlag + "     agree=" + agree);
            //协议弹框
            if (TextUtils.isEmpty(agree)) {
                ChildrenModeDialog childrenModeDialog = ChildrenModeDialog.newInstance();
                childrenModeDialog.setListener(new ChildrenModeDialog.IListener() {
                    @Override
                    public void opened() {
                        // agree is stored before the upload starts, so a failed upload is retried
                        // on a later launch by the authFlag branch instead of showing the dialog
                        // again.
                        iStorageFactory.getLocalStorage().set("agree", "1");
                        ProtocolAgree();
                    }

                    @Override
                    public void ignore() {
                        // Declining exits the app; with setCancelable(false) below, back presses
                        // and outside taps cannot close the dialog, so the user must take one of
                        // these two paths.
                        Platform.getInstance().exitApp();
                    }
                });
                if (!childrenModeDialog.isAdded()) {
                    childrenModeDialog.setCancelable(false);
                    childrenModeDialog.show(fragment.getChildFragmentManager(), "protocolModeDialog");
                }
            } else if (TextUtils.isEmpty(authFlag)) {
                ProtocolAgree();
            }
        }
    }


    /**
     * 调用授权协议上传接口
     */
    private static void ProtocolAgree() {
        YuExecutors.getInstance().execute(() -> {
            String serverAddress = ConfigPreference.getInstance().getString("address_gateway", "http://203.0.113.10:18080/yump-mgw/");
            String appId = ConfigPreference.getInstance().getString("appId_ebank", "10000004");
            // A null or empty value for either key keeps the thread polling once a second with a
            // refreshed preference read; the loop has no upper bound.
            while (TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(appId)) {
                //防止刚启动的时候服务端地址还未获取到，因此在这里等待地址、appId获取完成。
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // On interrupt the flag is restored and the upload is abandoned; authFlag
                    // stays empty, so the next initDialog retries it.
                    Thread.currentThread().interrupt();
                    return;
                }
                ConfigPreference.getInstance().refresh();

                serverAddress = ConfigPreference.getInstance().getString("address_gateway", "http://203.0.113.10:18080/yump-mgw/");
                appId = ConfigPreference.getInstance().getString("appId_ebank", "10000004");
            }
            // No separator is inserted between the parts, so the stored address needs its own
            // trailing slash: address A/ and appId B give A/B/ebank/T01015.
            final StringBuilder fullUrl = new StringBuilder(serverAddress).append(appId).append(PROTOCOL_URL_SUFFIX);
            HashMap<String, String> header = new HashMap<>();
            header.put("appId", appId);
            HttpInputData httpInputData = new HttpInputData();
            httpInputData.setUrl(fullUrl.toString());
            httpInputData.setHeader(header);
            httpInputData.setParameter("{\"agreeId\":\"100000\",\"agreeName\":\"授权协议V1.0\",\"authFlag\":\"1\"}");
            httpInputData.setIsEncrypt("0");
            httpInputData.setMethod("POST");

            try {
                ModuleRouterManager.httpForHttpInputData(httpInputData, new IHttpClientCallback() {
                    @Override
                    public void onSuccess(HttpResultData data) {
                        IStorageFactory iStorageFactory = ModuleRouterManager.getStorage();
                        if (null != iStorageFactory) {
                            // Only a success response marks the upload as done; error responses
                            // and thrown exceptions leave authFlag empty for a later retry.
                            iStorageFactory.getLocalStorage().set("authFlag", "1");
                        }
                    }

                    @Override
                    public void onError(HttpResultData data) {
                        data.getMessage();
                    }

                    @Override
                    public void onProgress() {

                    }
                });

            } catch (Exception e) {
                // Catches only exceptions thrown while issuing the request; there is no retry
                // within this run.
                LogHelper.error(ProtocolUtil.class, "Protocol agreement upload request failed", e);
            }

        }, "ProtocolUtil");
    }


}
