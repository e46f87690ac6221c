/*
 * Bridges two page-callable methods for fingerprint unlock. "touchid" first asks the finger module
 * to verify the user; on success it hashes a string built from the cached login name and posts it
 * to the server. Once the server accepts it, hasPwdFingerprint is marked "Y" in the stored login
 * JSON through LoginUserInfo. "isSupportTouchOrFace" reports device capability as JSON. Results go
 * back through the caller's ICallback with "0" for success, "2" for failure and "3" for the case
 * mapped from module code "10006".
 */
package cn.com.torlario.yuoa.plugin;

import android.content.Context;

import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.utils.ItServiceUtil;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUModuleException;
import com.obnozo.framework.exception.YUParamsException;

import fox.core.Platform;
import fox.core.finger.FingerPrintManager;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.plugin.H5Plugin;
import fox.core.security.sign.MD5Util;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintPlugin implements H5Plugin {
    public static final String NICKNAME="touchIDPlugin";

    @Override
    public void call(final String method, String params, final ICallback iCallback) throws YUParamsException {
        final Context context = Platform.getInstance().getContext().getApplicationContext();
        if ("touchid".equals(method)) {
            try {
                // 进行有效性校验
                ModuleRouterManager.finger("updateTouchId", new JSONObject().toString(), new ICallback() {
                    @Override
                    public void run(String s, String onMessage, Object o) {
                        // Only result "0" from the finger module continues to the server step.
                        // "10006" becomes "3" with an empty message; any other code becomes "2"
                        // with the module's message and code, e.g. message "timeout" and code "7"
                        // give "timeout 7".
                        if ("0".equals(s)) {
                            //设置密码
                            String loginUserName = LoginUserInfo.getLoginName();// 获取用户名
                            // The digest input is the login name between a fixed prefix and
                            // suffix.
                            String s1 = "torlaRio" + loginUserName + "16606.com";
                            try {
                                String fResult = MD5Util.digestMD5(s1.getBytes());
                                setFingerprint(context, fResult, iCallback);
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                                iCallback.run("2", onMessage + " " + s, "");
                            }

                        } else {
                            if ("10006".equals(s)) {
                                iCallback.run("3", "", "");
                            } else {
                                iCallback.run("2", onMessage + " " + s, "");
                            }
                        }
                    }

                    @Override
                    public boolean isAHideWebView(String s) {
                        return false;
                    }

                    @Override
                    public String getWebViewId() {
                        return null;
                    }

                    @Override
                    public String getCallbackId() {
                        return null;
                    }


                });
            } catch (YUParamsException e) {
                e.printStackTrace();
                // Both exception types from the module call are reported the same way, with the
                // fixed failure message and code "2".
                iCallback.run("2", "指纹验证失败", "");
            } catch (YUModuleException e) {
                e.printStackTrace();
                iCallback.run("2", "指纹验证失败", "");
            }
        }else if("isSupportTouchOrFace".equals(method)){
            // 返回：touch 支持指纹 ，face 支持面容 empty 什么也没 例如：touch或 empty
            try {
                // Only fingerprint hardware is queried. The result is "touch" or "", wrapped as
                // {"isSupport": ...}. If the query throws, the exception is printed and no
                // callback is made.
                boolean isSupportTouch=FingerPrintManager.getInstance().hasFingerPrint();//是否支持指纹
                boolean isSupportFace=false;//是否支持面容
                String supportStr ="";
                if(isSupportTouch)supportStr = "touch";
                if(isSupportFace)supportStr= "face";
                JSONObject result = new JSONObject();
                result.put("isSupport",supportStr);
                iCallback.run("0", "", result.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getNickName() {
        return NICKNAME;
    }

    /**
     * Sends the digest as "passwordFingerprint". The success response body is not inspected: any
     * onSucceed updates the cached flag and reports "0".
     */
    private void setFingerprint(final Context context, String data, final ICallback iCallback) {
        Map<String,Object> params = new HashMap<>();
        params.put("passwordFingerprint",data);
        String url = YUOAConfig.URL_BASE+"torlarioApp/TorlarioUser/savePasswordFingerprint";
        ItServiceUtil.INSTANCE.post2(url, params,new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onSucceed(String onResponse) {
                try {
                    //本地用户信息缓存
                    try {
                        // Rewriting the stored JSON through cacheUserLoginInfo also refreshes the
                        // static fields, so getHasPwdFingerprint returns "Y" at once. If the
                        // stored string is not valid JSON, the flag stays unchanged but "0" is
                        // still reported.
                        String loginInfo=LoginUserInfo.getUserLoginInfo(context);
                        JSONObject userObj = new JSONObject(loginInfo);
                        userObj.put("hasPwdFingerprint", "Y");
                        LoginUserInfo.cacheUserLoginInfo(context,userObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    iCallback.run("0", "指纹设置成功", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // Prefixing "" turns a null errMsg into the text "null".
                iCallback.run("2", ""+errMsg, "");
            }
        });

    }
}
