/*
 * Lets the user turn on fingerprint login. A prompt dialog leads to a fingerprint check through
 * the module router. If the check passes, an MD5 digest of a string built around the login name is
 * posted to the server as the password fingerprint. Each outcome is shown to the user as a toast.
 */
package cn.com.torlario.yuoa.utils;

import android.content.Context;

import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.view.actionsheet.InfoDialog2;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUModuleException;
import com.obnozo.framework.exception.YUParamsException;

import fox.core.interfaces.ModuleRouterManager;
import fox.core.security.sign.MD5Util;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FingerprintUtil {

    //指纹设置提示弹框
    public void showFingerprintDialog(Context context) {
        // Any menu click on the prompt starts the fingerprint check. builder() is called before
        // the listener is set.
        new InfoDialog2(context).builder().setOnMenuClickListener(new InfoDialog2.OnMenuClickListener() {
            @Override
            public void onClick(int which) {
                openFringertprint(context);
            }
        });

    }

    //打开指纹弹框
    public void openFringertprint(final Context context) {
        try {
            // Sends an empty JSON object as parameters. In the callback, a first argument of "0"
            // means the check passed; any other code is shown in a toast with its message.
            ModuleRouterManager.finger("fingerPrintVerification",
                    new JSONObject().toString(),
                    new ICallback() {
                        @Override
                        public void run(String s, String s1, Object o) {
                            if ("0".equals(s)) {
                                String loginUserName = LoginUserInfo.getLoginName();
                                // The digest input is the login name between two constant strings,
                                // so the same user always gets the same value.
                                String signSource = "torlaRio" + loginUserName + "16606.com";
                                try {
                                    String passwordFingerprint = MD5Util.digestMD5(signSource.getBytes());
                                    setFingerprint(context, passwordFingerprint);
                                } catch (NoSuchAlgorithmException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                //指纹判断失败
                                ToastUtil.showToast(context, s1 + " " + s);
                            }
                        }

                        // The router gets null callback and web view ids and a false
                        // hidden-WebView flag.
                        @Override
                        public String getCallbackId() {
                            return null;
                        }

                        @Override
                        public String getWebViewId() {
                            return null;
                        }

                        @Override
                        public boolean isAHideWebView(String s) {
                            return false;
                        }
                    });
        } catch (YUParamsException e) {
            // A parameter error shows a failure toast, while a module error is only printed.
            e.printStackTrace();
            ToastUtil.showToast(context, "指纹验证失败");
        } catch (YUModuleException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the digest to the savePasswordFingerprint endpoint under URL_BASE with post2. The
     * toast shows either the server's error message or a success text.
     */
    private void setFingerprint(final Context context, String passwordFingerprint) {
        Map<String, Object> params = new HashMap<>();
        params.put("passwordFingerprint", passwordFingerprint);
        String url = YUOAConfig.URL_BASE + "torlarioApp/TorlarioUser/savePasswordFingerprint";
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                ToastUtil.showToast(context, errMsg);
            }

            @Override
            public void onSucceed(String onResponse) {
                ToastUtil.showToast(context, "指纹设置成功");
            }
        });
    }
}
