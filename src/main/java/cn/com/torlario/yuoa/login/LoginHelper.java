/*
 * Drives the login screen's choice between password, gesture and fingerprint login, and sends
 * whichever credential the user gives to one login endpoint. checkUserLoginInfo reads the cached
 * login record, sets static flags for the methods the account has, and opens the fingerprint
 * prompt or the gesture pad. Both of those callbacks turn their result into an MD5 digest and call
 * toLogin with a type code. toLogin posts it with device details from addExtParams; on success it
 * caches the response, may store the encrypted password, and then opens gesture setup on a first
 * login or goes to HomeActivity, which also fires toLoginOld. The flags and loginUserName are
 * static and shared by every instance, while the two views and the isLogining guard belong to one
 * instance, so checkUserLoginInfo must run before a showBottomDialog item is tapped.
 */
package cn.com.torlario.yuoa.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torlario.yuoa.HomeActivity;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.applet.util.ImageLoadUtil;
import cn.com.torlario.yuoa.utils.DESUtil;
import cn.com.torlario.yuoa.utils.DeviceUtil;
import cn.com.torlario.yuoa.utils.GtPushUtil;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.LogUtil;
import cn.com.torlario.yuoa.utils.SPUtils;
import cn.com.torlario.yuoa.utils.ToastUtil;
import cn.com.torlario.yuoa.view.actionsheet.BottomDialog;
import cn.com.torlario.yuoa.view.actionsheet.InfoDialog;
import cn.com.torlario.yuoa.view.loading.LoadingDialog;

import com.daldara.geslock.GestureLockManager;
import com.daldara.geslock.listener.OnGesLockCallBack;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUModuleException;
import com.obnozo.framework.exception.YUParamsException;

import fox.core.Platform;
import fox.core.finger.FingerPrintManager;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.security.sign.MD5Util;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginHelper {
    /**
     * Key passed to DESUtil.encrypt for the remembered password and user name; anything that reads
     * those stored values back must use the same key.
     */
    public static String mKey = "YX@login";
    /**
     * Static, so the gesture and fingerprint callbacks and the avatar request all use the name set
     * by the latest checkUserLoginInfo or successful toLogin, whatever instance set it.
     */
    private static String loginUserName = "";
    /**
     * These three flags mirror the "Y" fields of the cached record. They are recomputed only when
     * checkUserLoginInfo gets past its empty-record and first-login returns; otherwise they keep
     * earlier values. showBottomDialog reads them to build its menu.
     */
    private static boolean isHasPwdHand = false;
    private static boolean isHasPwdFingerprint = false;
    private static boolean isHasPwdFacial = false;
    private RelativeLayout mFingerView;
    private RelativeLayout mPwdView;
    private LoadingDialog loadingDialog;
    /**
     * Set just before the request and cleared in both callbacks, so taps made while a login is
     * outstanding are dropped.
     */
    private boolean isLogining = false;

    /**
     * Ends up true only when the login response's showFingerprintTimes is below 4 and the device
     * reports a fingerprint; see showSetFingerprint.
     */
    public static boolean showFingerprintTips = false;

    /**
     * 点击头像 初始化 手势登录 or 指纹登录 or 密码登录
     *
     * @param context
     * @param moreBtn
     * @param mFingerprintView
     * @param mPwdVieW
     * @param mFingerprintIv
     * @param mloginUserName
     * @param moreBtnPwd
     */
    public void checkUserLoginInfo(final Context context, TextView moreBtn, RelativeLayout mFingerprintView,
                                   RelativeLayout mPwdVieW, ImageView mFingerprintIv, String mloginUserName, TextView moreBtnPwd) {
        // Any exception, such as a malformed cached record, is caught below and leaves the layout
        // as it was.
        try {
            mFingerView = mFingerprintView;
            mPwdView = mPwdVieW;
            loginUserName = mloginUserName;
            // The record is empty when nothing was cached or after clearUserInfo; the method then
            // changes no view and no flag.
            final String loginInfoStr = (String) SPUtils.get(context, "userLoginInfo", "");
            if (TextUtils.isEmpty(loginInfoStr)) { //缓存对象为空
                return;
            }
            // optString returns "" for a missing key, so the equals("Y") checks below treat an
            // absent field as not set without null checks.
            final JSONObject userObj = new JSONObject(loginInfoStr);
            final String hasPwdHand = userObj.optString("hasPwdHand");
            final String isFirstLogin = userObj.optString("isFirstLogin");
            final String userNo = userObj.optString("userNo");
            final String torlarioEnceyKey = userObj.optString("torlarioEnceyKey");
            final String hasPwdFacial = userObj.optString("hasPwdFacial");
            final String torlarioId = userObj.optString("torlarioId");
            final String hasPwdFingerprint = userObj.optString("hasPwdFingerprint");
            final String userName = userObj.optString("userName");
            // A first-login account only loses the switch button; no prompt opens and the flags
            // are left as they were.
            if (isFirstLogin.equals("Y")) { //首次登录  只能密码登录
                moreBtn.setVisibility(View.GONE);
                return;
            }
            if (hasPwdHand.equals("Y")) {//有手势
                isHasPwdHand = true;
            } else {
                isHasPwdHand = false;
            }
            if (hasPwdFingerprint.equals("Y")) {//有指纹
                isHasPwdFingerprint = true;
            } else {
                isHasPwdFingerprint = false;
            }
            if (hasPwdFacial.equals("Y")) {//有人脸
                isHasPwdFacial = true;
            } else {
                isHasPwdFacial = false;
            }
            // Example: fingerprint "Y" shows the fingerprint view and opens its prompt at once,
            // even when gesture is also "Y"; gesture alone opens the pad and leaves the views
            // unchanged; neither shows only the password view and hides both switch buttons.
            if (!isHasPwdFingerprint && !isHasPwdHand) {//没有手势 和 没有指纹 只能 用密码登录 不显示切换按钮
                moreBtn.setVisibility(View.GONE);
                mFingerprintView.setVisibility(View.GONE);
                mPwdVieW.setVisibility(View.VISIBLE);
                moreBtnPwd.setVisibility(View.GONE);
            } else {
                moreBtn.setVisibility(View.VISIBLE);
                if (isHasPwdFingerprint) {//有指纹 优先显示指纹 登录
                    mFingerprintView.setVisibility(View.VISIBLE);
                    mPwdVieW.setVisibility(View.GONE);
                    openFingerprintView(context);
                } else if (isHasPwdHand) {//有手势
                    openGesLockView(context);
                }
            }
            //手指指纹点击
            mFingerprintIv.setOnClickListener(v -> openFingerprintView(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始 手势方法
     */
    public void openGesLockView(Context context) {
        // The manager is shared, and this replaces its callback, so results go to whichever of
        // this method and openGesLock ran last.
        GestureLockManager.getInstance().setResultCallBack(new OnGesLockCallBack() {
            @Override
            public void onClick(View v, String str) {
                // "more" opens the menu in "ges" mode, which lists fingerprint only if the account
                // has it, plus password login.
                if ("more".equals(str)) {//显示 指纹或者 密码解
                    showBottomDialog(context, Platform.getInstance().getTopRecordActivity(), "ges");
                } else if ("next".equals(str)) {//跳过
                }
            }

            @Override
            public void onResult(int code, String result) {
                // In verify mode only code 1 counts as a drawn pattern; openGesLock's set mode
                // checks for 0 instead.
                if (code == 1) {

                    try {
                        //手势密码进行MD5摘要
                        String gesData = MD5Util.digestMD5(result.getBytes());
                        // The pattern string's MD5 digest is sent as the password with type 1.
                        // setGesLock stores the digest made the same way, so the two must keep
                        // using the same digest call.
                        if (!TextUtils.isEmpty(gesData)) {
                            toLogin(context, loginUserName, gesData, 1);
                        }
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadIcon(ImageView mUserAvatar) {
                if (null != mUserAvatar) {
                    ImageLoadUtil.loadAvatar(context, mUserAvatar, LoginUserInfo.userAvatar, R.mipmap.default_avatar);
                }
            }
        });
        // Uses loginUserName, so checkUserLoginInfo or an earlier login must have set it.
        GestureLockManager.getInstance().verify(context, "", loginUserName, "请输入手势密码", "");
    }

    /**
     * Asks the fingerprint module, through the router, to verify with empty parameters; the result
     * comes back on run.
     */
    public void openFingerprintView(final Context context) {
        JSONObject object = new JSONObject();
        try {
            ModuleRouterManager.finger("fingerPrintVerification", object.toString(), new ICallback() {
                @Override
                public void run(String s, String s1, Object o) {
                    // "0" means the sensor check passed. The credential sent is not sensor data
                    // but the MD5 of the user name between fixed text, so the server must build
                    // the same value for type 2.
                    if ("0".equals(s)) {
                        String s2 = "torlaRio" + loginUserName + "16606.com";
                        try {
                            String fResult = MD5Util.digestMD5(s2.getBytes());
                            toLogin(context, loginUserName, fResult, 2);
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        }
                    } else if ("10006".equals(s)) { //用户点击取消
                    } else { //其他的错误信息
                        // Any other code is shown as the module's message followed by the code.
                        Toast.makeText(context, s1 + " " + s, Toast.LENGTH_SHORT).show();
                    }
                }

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
            e.printStackTrace();
            Toast.makeText(context, "指纹验证失败", Toast.LENGTH_SHORT).show();
        } catch (YUModuleException e) {
            e.printStackTrace();
            Toast.makeText(context, "指纹验证失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 统一登录请求接口
     *
     * @param loginType 0-密码登录 1-手势登录  2-指纹登录
     */
    public void toLogin(final Context context, final String loginName, final String loginPwd, final int loginType) {
        // These checks run before the isLogining guard, so empty input still shows its toast while
        // a request is pending.
        if (TextUtils.isEmpty(loginName)) {
            ToastUtil.showToast(context, "用户名不能为空");
            return;
        }
        if (TextUtils.isEmpty(loginPwd)) {
            ToastUtil.showToast(context, "密码不能为空");
            return;
        }
        if (isLogining) {
            return;
        }
        loadingDialog = new LoadingDialog(context).setMessage("拼命加载中,请稍后...");
        // Precondition: context must be an Activity, or this cast throws.
        Activity activity = (Activity) context;
        // The dialog is only shown while the activity is alive; the request is sent either way.
        if (activity != null && !activity.isFinishing()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.show();
        }
        isLogining = true;
        String url = "/main/torlarioLogin";
        final Map<String, Object> map = new HashMap<>();
        map.put("loginname", loginName);
        map.put("password", loginPwd);
        // The type goes as a decimal string, e.g. fingerprint login sends "2".
        map.put("passwordtype", "" + loginType);//密码类型 0-密码 1-手势 2-指纹
        addExtParams(context, map);//添加额外参数
        ItServiceUtil.INSTANCE.postLogin(url, map, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onSucceed(String onResponse) {
                // Wipes the cached record, remember flag, password and avatar key before anything
                // else; the steps below write back what applies, and the stored user name
                // survives.
                clearUserInfo(context);
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Only password login writes the remember flag, password and user name back.
                    // After a gesture or fingerprint login the flag stays false and the password
                    // empty, as clearUserInfo left them.
                    if (loginType == 0) { //密码登录
                        // LoginActivity.isRememberPwd is read when the response arrives, not when
                        // the request was sent.
                        if (LoginActivity.isRememberPwd) { //用户是否选中记住密码
                            SPUtils.put(context, "isRememberPwd", true); //保存用户勾选状态
                            String ecPwd = DESUtil.encrypt(loginPwd, mKey);
                            SPUtils.put(context, "userPwd", ecPwd);//加密保存密码

                        } else {
                            SPUtils.put(context, "isRememberPwd", false); //保存用户勾选状态
                            SPUtils.put(context, "userPwd", "");
                        }
                        //加密保存用户名
                        String ecUserName = DESUtil.encrypt(loginName, mKey);
                        SPUtils.put(context, "userName", ecUserName);
                    } else if (loginType == 1) { // 手势登录
                        GestureLockManager.getInstance().hide(context);
                    } else if (loginType == 2) { // 指纹登录

                    }
                    // The name that logged in becomes the active user for later gesture,
                    // fingerprint and avatar calls.
                    loginUserName = loginName;
                    LoginUserInfo.loginName = loginUserName;
                    // The whole response becomes the record checkUserLoginInfo reads next time, so
                    // its hasPwdHand, hasPwdFingerprint and isFirstLogin fields decide the next
                    // login screen.
                    LoginUserInfo.cacheUserLoginInfo(context, onResponse);
                    if (loginType == 0) { //密码登录
                        final JSONObject usrObj = new JSONObject(onResponse);
                        final String isFirstLogin = usrObj.optString("isFirstLogin");
                        showSetFingerprint(usrObj);
                        // On a first login the home page is reached only later, through gesture
                        // setup success or its skip button.
                        if (!TextUtils.isEmpty(isFirstLogin) && "Y".equals(isFirstLogin)) {//首次登录进入手势登录
                            ToastUtil.showToast(context, "首次登录,请设置手势密码");
                            openGesLock(context);
                        } else {
                            toHomePage(context);
                        }
                    } else {
                        toHomePage(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, "登录出错");
                }
                // Placed after the try, so even when handling the response throws, the user can
                // log in again.
                isLogining = false;
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToast(context, errMsg);
                    // Runs on every failure, including password and fingerprint logins.
                    GestureLockManager.getInstance().refresh(context, "手势解锁失败，请再次输入", true);
                    isLogining = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 成功登陆后弹出 设置指纹 提示
     *
     * @param usrObj
     */
    private void showSetFingerprint(JSONObject usrObj) {
        try {
            // A missing or non-numeric value makes parseInt throw; that is caught and the flag
            // stays as it was. Example: "2" gives count 2, so the flag is true if the device has a
            // fingerprint; "4" leaves the flag untouched.
            String showFingerprintTimes = usrObj.optString("showFingerprintTimes");
            int count = Integer.parseInt(showFingerprintTimes);
            if (count < 4) {
                showFingerprintTips = true;
                boolean isAvailable = FingerPrintManager.getInstance().hasFingerPrint();
                if (!isAvailable) {
                    showFingerprintTips = false;
                    return;
                }
                showFingerprintTips = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the home screen, closes the login activity, then fires the second login, whose result
     * is merged into the cached record asynchronously.
     */
    private void toHomePage(Context context) {
        Activity activity = (Activity) context;
        activity.startActivity(new Intent(context, HomeActivity.class));
        activity.finish();
        toLoginOld(context);
    }

    //添加额外参数 版本号 厂商等
    private void addExtParams(Context context, Map<String, Object> params) {
        // The push client id serves as the token; when it is empty, a fixed prefix plus the device
        // id is sent instead, so tokenNum still carries a device-bound value.
        String token = GtPushUtil.getClientId(context);
        String deviceId = DeviceUtil.getDeviceID(context);
        if (TextUtils.isEmpty(token)) {
            token = "TORLARIO_" + deviceId;
        }
        params.put("tokenNum", token);
        params.put("deviceType", "Android");
        params.put("model", Build.MODEL);
        params.put("version", Build.VERSION.RELEASE);
        // The same version and token are also kept on LoginUserInfo.
        params.put("appVersion", getVersionName(context));
        LoginUserInfo.versionNum = getVersionName(context);
        LoginUserInfo.tokenNum = token;
    }

    /**
     * 获取用户头像等信息
     *
     * @param context
     */
    public static void getUserInfo(Context context) {
        // Fills LoginUserInfo from the stored record when its key field is empty, before the
        // request is queued.
        if (TextUtils.isEmpty(LoginUserInfo.torlarioEnceyKey)) {
            LoginUserInfo.loadLocLoginInfo(context);
        }
        // Looper.myLooper() requires the calling thread to have a looper; the request is posted on
        // it one second later.
        final Handler m = new Handler(Looper.myLooper());
        m.postDelayed(() -> {
            String url = YUOAConfig.URL_BASE + "torlarioApp/TorlarioUser/getTorlarioUserDetail";
            Map<String, Object> queryParams = new HashMap<>();
            ItServiceUtil.INSTANCE.post2(url, queryParams, new ItServiceUtil.OnRequestCallBack() {
                @Override
                public void onFailed(int errCode, String errMsg) {
                    LogUtil.e("获取用户信息失败 " + errMsg + " " + errCode);
                }

                @Override
                public void onSucceed(String onResponse) {
                    try {
                        // Reset first, so a response without a portrait leaves the avatar empty
                        // rather than the previous user's.
                        LoginUserInfo.userAvatar = "";
                        JSONObject object = new JSONObject(onResponse);
                        JSONArray array = object.optJSONArray("headPortraitList");
                        if (array != null && array.length() > 0) {
                            JSONObject headObj = array.optJSONObject(0);
                            if (headObj != null) {
                                String usrHeadImg = headObj.optString("filePath");
                                if (!TextUtils.isEmpty(usrHeadImg)) {
                                    // The relative filePath is prefixed with the file base URL,
                                    // e.g. "a/b.png" becomes URL_FILE + "a/b.png", and is stored
                                    // under a key that starts with the user name.
                                    usrHeadImg = YUOAConfig.URL_FILE + usrHeadImg;
                                    SPUtils.put(context.getApplicationContext(), loginUserName + "userAvatarUrl", usrHeadImg);
                                    if (!TextUtils.isEmpty(usrHeadImg)) {
                                        LoginUserInfo.userAvatar = usrHeadImg;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }, 1000);

    }

    /**
     * 获取app版本号
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        // Returns "" when the package lookup fails.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 密码解锁 显示指纹登录 手势登录
     *
     * @param mContext
     * @param fAtivity
     * @param intoAction 显示指纹登录 手势登录   手势登录-显示指纹登录 密码登录
     */
    public void showBottomDialog(final Context mContext, Activity fAtivity, String intoAction) {
        if (null == null) {
            BottomDialog builtDialog = null;
            // Builds the dialog on the given activity when there is one, else on mContext.
            if (fAtivity != null) {
                builtDialog = new BottomDialog(fAtivity).builder();
            } else {
                builtDialog = new BottomDialog(mContext).builder();
            }
            BottomDialog bottomDialog = builtDialog;
            final BottomDialog finalBottomDialog = bottomDialog;
            bottomDialog.setCancelable(true);
            bottomDialog.setCanceledOnTouchOutside(true);

            // Titles depend on the entry point. "finger" lists gesture only if the account has it,
            // and "ges" lists fingerprint only if it has it. "pwd" lists only gesture when there
            // is no fingerprint; otherwise it lists fingerprint, plus gesture when the account has
            // one.
            if ("finger".equals(intoAction)) {
                if (isHasPwdHand) {
                    bottomDialog.setItemsTitle("手势登录", "账号密码登录", "");
                } else {
                    bottomDialog.setItemsTitle("", "账号密码登录", "");
                }
            } else if ("ges".equals(intoAction)) {
                if (isHasPwdFingerprint) {
                    bottomDialog.setItemsTitle("指纹登录", "账号密码登录", "");
                } else {
                    bottomDialog.setItemsTitle("", "账号密码登录", "");
                }
            } else if ("pwd".equals(intoAction)) {
                if (!isHasPwdFingerprint) { //无指纹
                    bottomDialog.setItemsTitle("", "手势登录", "");
                } else { //有指纹
                    if (!isHasPwdHand) { //无手势
                        bottomDialog.setItemsTitle("指纹登录", "", "");
                    } else {//有手势
                        bottomDialog.setItemsTitle("指纹登录", "手势登录", "");
                    }
                }
            } else {
                bottomDialog.setItemsTitle("指纹登录", "手势登录", "");
            }
            // Items are matched by title, so these strings must equal the ones passed to
            // setItemsTitle; "切换用户" is never set here.
            bottomDialog.setOnItemClickListener((menuIndex, menuName) -> {
                if ("指纹登录".equals(menuName)) {
                    // Uses the views saved by checkUserLoginInfo; if it never ran they are null.
                    mFingerView.setVisibility(View.VISIBLE);
                    mPwdView.setVisibility(View.GONE);
                    openFingerprintView(mContext);
                } else if ("手势登录".equals(menuName)) {
                    mFingerView.setVisibility(View.GONE);
                    mPwdView.setVisibility(View.VISIBLE);
                    openGesLockView(mContext);
                } else if ("账号密码登录".equals(menuName)) {
                    mFingerView.setVisibility(View.GONE);
                    mPwdView.setVisibility(View.VISIBLE);
                } else if ("切换用户".equals(menuName)) {
                }
                // After any choice the dialog closes and fAtivity is finished; from the gesture
                // pad this is Platform's top recorded activity.
                finalBottomDialog.dismiss();
                if (fAtivity != null) {
                    fAtivity.finish();
                }
            });
            bottomDialog.show();
        }
    }

    //创建信息弹框
    public void showInfoDialog(Context mContext) {
        // Builds the dialog but does not call show here.
        new InfoDialog(mContext).builder();
    }

    /**
     * Unlike clearUserInfos below, this keeps "userName".
     */
    public void clearUserInfo(Context context) {
        SPUtils.put(context, "userLoginInfo", "");
        SPUtils.put(context, "isRememberPwd", false);
        SPUtils.put(context, "userPwd", "");
        SPUtils.put(context, "userAvatarUrl", "");
    }

    public static void clearUserInfos(Context context) {
        SPUtils.put(context, "userLoginInfo", "");
        SPUtils.put(context, "userName", "");
        SPUtils.put(context, "isRememberPwd", false);
        SPUtils.put(context, "userPwd", "");
        SPUtils.put(context, "userAvatarUrl", "");
    }

    //首次登陆设置 手势解锁界面
    public void openGesLock(Context context) {
        // Set mode: this replaces the verify callback from openGesLockView on the shared manager.
        GestureLockManager.getInstance().setResultCallBack(new OnGesLockCallBack() {
            @Override
            public void onClick(View v, String str) {
                // "next" skips setup: it hides the pad and goes home without saving a gesture.
                if ("next".equals(str)) {
                    GestureLockManager.getInstance().hide(context);
                    toHomePage(context);
                }
            }

            @Override
            public void onResult(int code, String result) {
                // Code 0 marks a finished pattern in set mode; it is digested the same way as in
                // openGesLockView so a later verify matches.
                if (code == 0) {
                    try {
                        //手势密码进行MD5摘要
                        String gesData = MD5Util.digestMD5(result.getBytes());
                        setGesLock(context, gesData);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadIcon(ImageView mUserAvatar) {
                if (null != mUserAvatar) {
                    ImageLoadUtil.loadAvatar(context, mUserAvatar, LoginUserInfo.userAvatar, R.mipmap.default_avatar);
                }
            }
        });
        // The name comes from LoginUserInfo, which toLogin set just before calling this.
        String userName = LoginUserInfo.getLoginName();
        GestureLockManager.getInstance().set(context, userName, "请输入手势密码", "");
    }

    /**
     * On success it hides the pad and goes home; on failure it only shows a toast, so the pad
     * stays open for another try or a skip.
     */
    private void setGesLock(Context context, String gesData) {
        Map<String, Object> params = new HashMap<>();
        params.put("passwordHand", gesData);
        String url = YUOAConfig.URL_BASE + "torlarioApp/TorlarioUser/updatePasswordHand";
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onSucceed(String onResponse) {
                try {
                    ToastUtil.showToast(context, "手势密码设置成功");
                    GestureLockManager.getInstance().hide(context);
                    toHomePage(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                ToastUtil.showToast(context, errMsg);
            }
        });

    }

    /**
     * 老流程登录
     */
    public void toLoginOld(final Context context) {
        // Sends torlarioId as the "json" parameter to the second login address.
        String url = YUOAConfig.URL_OLD_LOGIN;
        Map<String, String> urlParams = new HashMap<>();
        urlParams.put("json", LoginUserInfo.torlarioId);
        ItServiceUtil.INSTANCE.postLoginOld(url, urlParams, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onSucceed(String onResponse) {
                try {
                    JSONObject resObj = new JSONObject(onResponse);
                    String result = resObj.optString("result");
                    String success = resObj.optString("success");
                    // Only when result is "true" are the three values merged into the cached
                    // record; YX_SID is stored under the key "YX_SDID", and anything reading it
                    // must use that key.
                    if ("true".equals(result)) {
                        String loginFlag = resObj.optString("loginFlag");
                        String YX_SID = resObj.optString("YX_SID");
                        String YX_SEID = resObj.optString("YX_SEID");
                        // Reads the record cached by toLogin, adds the fields and writes it back;
                        // if no record exists, parsing fails and the exception is caught.
                        String loginInfo = LoginUserInfo.getUserLoginInfo(context);
                        final JSONObject userObj = new JSONObject(loginInfo);
                        userObj.put("loginFlag", loginFlag);
                        userObj.put("YX_SDID", YX_SID);
                        userObj.put("YX_SEID", YX_SEID);
                        LoginUserInfo.cacheUserLoginInfo(context, userObj.toString());
                    } else {
                        LogUtil.e(result + "---" + success);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtil.e("onFailed" + errCode + errMsg);
            }
        });
    }

    /**
     * A dialog that isn't showing is neither dismissed nor dropped here.
     */
    public void destroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
