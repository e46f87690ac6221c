/*
 * Exposes user-session actions to pages: logging out and restarting the app, returning the stored
 * login JSON enriched with in-memory values, switching unlock flags off in the stored JSON, and
 * opening the photo capture screen. Reads and writes go through LoginUserInfo, so flag changes
 * made here also refresh its static fields.
 */
package cn.com.torlario.yuoa.plugin;

import android.content.Context;
import android.content.Intent;

import cn.com.torlario.yuoa.login.LoginHelper;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.punch.PhotoCaptureActivity;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;

import fox.core.Platform;
import fox.core.plugin.H5Plugin;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPlugin implements H5Plugin {
    public static final String NICKNAME="UserPlugin";

    /**
     * Set to true by the "changeUserAvatar" action; nothing here resets it.
     */
    public static boolean changeUserAvatar = false;
    @Override
    public void call(String method, String params, final ICallback iCallback) throws YUParamsException {
        final Context context= Platform.getInstance().getContext().getApplicationContext();

        if ("onLogout".equals(method)) {
            // Clears user data first, then restarts; no callback is sent.
            LoginHelper.clearUserInfos(context);
            Platform.getInstance().reStartApp();
        }else if ("getUserInfo".equals(method)) {
            String userInfo= LoginUserInfo.getUserLoginInfo(context);
            try {
                JSONObject userObj = new JSONObject(userInfo);
                // Adds the in-memory login name, version and token, which the stored JSON does not
                // carry, and copies torlarioEnceyKey under the extra key "YX_SID". JSONObject.put
                // with a null value leaves the key out.
                userObj.put("loginname", LoginUserInfo.loginName);
                userObj.put("versionnum", LoginUserInfo.versionNum);
                userObj.put("tokenNum",LoginUserInfo.tokenNum);
                String torlarioEnceyKey=userObj.optString("torlarioEnceyKey");
                userObj.put("YX_SID", torlarioEnceyKey);

                String torlarioId = userObj.optString("torlarioId");
                // Line breaks are stripped from torlarioId before returning, e.g. "ab\ncd\r"
                // becomes "abcd".
                torlarioId = torlarioId.replaceAll("\\n", "");//去除换行
                torlarioId = torlarioId.replaceAll("\\r", "");//去除回车
                userObj.put("torlarioId", torlarioId);
                iCallback.run("0", "success", userObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
                iCallback.run("2", "get userinfo failed", "");
            }
        }else if("updateUserInfo".equals(method)){
            try {
                String loginInfo=LoginUserInfo.getUserLoginInfo(context);
                JSONObject userObj = new JSONObject(loginInfo);
                //params {"action":"closePwdHand"}
                JSONObject obj = new JSONObject(params);
                String action = obj.optString("action");
                // Only these three actions change a flag, each to "N". Any other action, including
                // changeUserAvatar, re-caches the JSON unchanged. This branch sends nothing
                // through iCallback, even when params are not valid JSON.
                if ("closePwdHand".equals(action)) {//关闭手势密码
                    userObj.put("hasPwdHand", "N");
                }else if("closePwdFacial".equals(action)){//关闭面部识别
                    userObj.put("hasPwdFacial", "N");
                }else if("closePwdFingerprint".equals(action)){//关闭指纹密码
                    userObj.put("hasPwdFingerprint", "N");
                }
                LoginUserInfo.cacheUserLoginInfo(context,userObj.toString());

                if ("changeUserAvatar".equals(action)) {//头像变更
                    changeUserAvatar=true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if ("photoCapture".equals(method)) {
            try {
                // context 为应用上下文，需 NEW_TASK 才能启动界面
                context.startActivity(new Intent(context, PhotoCaptureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getNickName() {
        return NICKNAME;
    }


}
