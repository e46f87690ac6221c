/*
 * Lets a page set a gesture password. "setGesLock" registers a result listener on the gesture-lock
 * singleton and then shows the lock screen with the login name as its title. A finished pattern is
 * hashed and posted to the server; on acceptance, hasPwdHand is set to "Y" in the stored login
 * JSON and the screen is hidden. Codes passed to the ICallback are "0" on success, "2" on failure
 * and "3" when the user cancels.
 */
package cn.com.torlario.yuoa.plugin;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.applet.util.ImageLoadUtil;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.LogUtil;
import cn.com.torlario.yuoa.utils.ToastUtil;

import com.daldara.geslock.GestureLockManager;
import com.daldara.geslock.listener.OnGesLockCallBack;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;

import fox.core.Platform;
import fox.core.plugin.H5Plugin;
import fox.core.security.sign.MD5Util;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GesLockPlugin implements H5Plugin {
    public static final String NICKNAME="GesLockPlugin";

    @Override
    public void call(String method, String params, final ICallback iCallback) throws YUParamsException {
        final Context context= Platform.getInstance().getContext().getApplicationContext();
        if ("setGesLock".equals(method)) {//设置手势密码
            // The listener is registered before set() shows the screen, so results from that
            // screen reach this call's iCallback.
            GestureLockManager.getInstance().setResultCallBack(new OnGesLockCallBack() {
                @Override
                public void onClick(View v, String atcion) {//点击了下一步则取消设置
                    LogUtil.e("onClick atcion="+atcion);
                    // Only the "next" action cancels: the screen is hidden first, then "3" is
                    // reported. Other actions are only logged.
                    if("next".equals(atcion))
                    {
                        GestureLockManager.getInstance().hide(context);
                        iCallback.run("3", "手势密码设置取消", "");
                    }
                }

                @Override
                public void onResult(int code, String data) {
                    //设置结果返回
                    if (code==0) {
                        try {//摘要后传输
                            String gesData= MD5Util.digestMD5(data.getBytes());
                            setGesLock(context, gesData, iCallback);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                    }else{
                        iCallback.run("2", "手势密码设置失败"+code, "");
                    }
                }

                @Override
                public void onLoadIcon(ImageView mUserAvatar) {
                    if(mUserAvatar!=null) {
                        // Loads the image from LoginUserInfo.userAvatar, with
                        // R.mipmap.default_avatar passed alongside.
                        ImageLoadUtil.loadAvatar(context, mUserAvatar, LoginUserInfo.userAvatar, R.mipmap.default_avatar);
                    }
                }
            });
            String tips1 = LoginUserInfo.getLoginName();// 获取用户名
            GestureLockManager.getInstance().set(context,tips1,"请输入手势密码","");
        }
    }

    @Override
    public String getNickName() {
        return NICKNAME;
    }

    /**
     * Posts the digest as "passwordHand". On success the flag is written through
     * cacheUserLoginInfo, which also refreshes the static fields; then "0" is reported and the
     * screen hidden. On failure the screen stays shown, the error is toasted and "2" is returned.
     */
    private void setGesLock(final Context context, String gesData, final ICallback iCallback) {
        Map<String,Object> params = new HashMap<>();
        params.put("passwordHand",gesData);
        String url = YUOAConfig.URL_BASE+"torlarioApp/TorlarioUser/updatePasswordHand";
        ItServiceUtil.INSTANCE.post2(url, params,new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onSucceed(String onResponse) {
                try {
                    //本地用户信息缓存
                    try {
                        String loginInfo=LoginUserInfo.getUserLoginInfo(context);
                        JSONObject userObj = new JSONObject(loginInfo);
                        userObj.put("hasPwdHand", "Y");
                        LoginUserInfo.cacheUserLoginInfo(context,userObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    iCallback.run("0", "手势设置成功", "");

                    GestureLockManager.getInstance().hide(context);// 手势设置完成
                } catch (Exception e) {
                    e.printStackTrace();
                    iCallback.run("2", "手势设置失败", "");
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                ToastUtil.showToast(context, errMsg);
                iCallback.run("2", "" + errMsg, "");
            }
        });

    }
}
