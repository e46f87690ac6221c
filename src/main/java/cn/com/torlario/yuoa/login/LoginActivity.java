/*
 * Login screen. It restores the last username and, if "remember password" was on, the password
 * from SPUtils, both DES-decrypted with LoginHelper.mKey. It also restores the cached avatar and
 * lets LoginHelper choose between the fingerprint and password views. Login goes to
 * LoginHelper.toLogin only after the agreement radio is checked. initView must run before the
 * radio listener is attached and before checkPermissions, since it assigns the views those steps
 * use.
 */
package cn.com.torlario.yuoa.login;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.applet.util.ImageLoadUtil;
import cn.com.torlario.yuoa.common.MyBaseActivity;
import cn.com.torlario.yuoa.utils.DESUtil;
import cn.com.torlario.yuoa.utils.SPUtils;
import cn.com.torlario.yuoa.utils.StatusBarUtils;
import cn.com.torlario.yuoa.utils.ToastUtil;
import cn.com.torlario.yuoa.view.CircleImageView;

import fox.core.protocol.PrivacyServiceProtocolDialog;

/**
 *  登录界面UI加载
 */
public class LoginActivity extends MyBaseActivity implements View.OnClickListener {

    private EditText mUserName; // 用户名
    private EditText mPwd; // 用户密码

    /**
     * 保存用户名密码的checkbox
     */
    private CheckBox mSavePwdCb;

    /**
     * Public and static, so code outside this activity can read it. initView loads it from
     * SPUtils, and the checkbox listener then keeps it in step with the checkbox.
     */
    public static boolean isRememberPwd = false; // 是否记住用户密码

    private Context context;
    private CircleImageView mUserAvatar;
    private Button mLoginIn; //登录按钮

    private TextView moreBtn; //更多
    private TextView moreBtnPwd; //密码登录界面更多按钮
    private RelativeLayout mFingerprintView; //指纹登录界面
    private RelativeLayout mPwdView; // 密码登录界面

    private ImageView mFingerprintIv; //指纹登录图片
    private TextView mPwdForget; // 忘记密码
    private TextView mUserNameFingerprint; // 指纹登录用户名

    private RadioButton mBtnRadio; // 同意协议的radio
    private TextView mXyUser; // 用户协议
    private TextView mZcUser; // 隐私政策

    /**
     * Starts false, so the login button only shows the login_tip1 toast until the user checks the
     * agreement radio.
     */
    boolean isRead = false; // radio是否被选中

    private LoginHelper loginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);
        context = this;
        StatusBarUtils.setTransparentForWindow(this);
        StatusBarUtils.setDarkMode(this);
        initView();
        checkPermissions();

        // This is attached here rather than in initView, after mBtnRadio has been found.
        mBtnRadio.setOnCheckedChangeListener((buttonView, isChecked) -> isRead = isChecked);
    }

    /**
     * 初始化view对象
     */
    private void initView() {

        loginHelper = new LoginHelper();
        mUserAvatar = findViewById(R.id.iv_user_avatar);
        mUserName = findViewById(R.id.tv_user_name);
        mPwd = findViewById(R.id.tv_pwd);

        mSavePwdCb = findViewById(R.id.cb_save_pwd);

        mSavePwdCb.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                isRememberPwd = true;
            } else {
                isRememberPwd = false;
            }
        });

        mLoginIn = findViewById(R.id.login_in_btn);
        mLoginIn.setOnClickListener(this);
        moreBtn = findViewById(R.id.tv_more);
        moreBtn.setOnClickListener(this);

        moreBtnPwd = findViewById(R.id.tv_more_pwd);
        moreBtnPwd.setOnClickListener(this);

        mFingerprintView = findViewById(R.id.view_fingerprint);

        mPwdView = findViewById(R.id.view_password);
        mUserNameFingerprint = findViewById(R.id.fingerprint_user_name);

        mFingerprintIv = findViewById(R.id.iv_fingerprint);
        mFingerprintIv.setOnClickListener(this);

        mPwdForget = findViewById(R.id.forget_pwd);
        mPwdForget.setOnClickListener(this);


        mBtnRadio = findViewById(R.id.radio_btn);

        mXyUser = findViewById(R.id.user_xy);
        mXyUser.setOnClickListener(this);
        mZcUser = findViewById(R.id.user_zc);
        mZcUser.setOnClickListener(this);


        //获取SP中当前用户的账号
        String loginUserName = (String) SPUtils.get(context, "userName", "");
        // With no saved name, the "more" button of the password view is hidden and both name
        // fields stay empty. If decryption fails, the name becomes "", and the views and avatar
        // key below then use the empty name.
        if (!TextUtils.isEmpty(loginUserName)) {
            try {
                loginUserName = DESUtil.decrypt(loginUserName, LoginHelper.mKey);
            } catch (Exception e) {
                e.printStackTrace();
                loginUserName = "";
            }
            mUserName.setText(loginUserName);
            mUserNameFingerprint.setText(loginUserName);
        } else {
            moreBtnPwd.setVisibility(View.GONE);
        }

        // The cast expects the stored default or value to be a Boolean.
        isRememberPwd = (boolean) SPUtils.get(context, "isRememberPwd", false);
        if (isRememberPwd) {
            String loginUserPwd = (String) SPUtils.get(context, "userPwd", "");
            try {
                loginUserPwd = DESUtil.decrypt(loginUserPwd, LoginHelper.mKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPwd.setText(loginUserPwd);
        }

        // 根据用户名显示不同的登录界面
        loginHelper.checkUserLoginInfo(context, moreBtn, mFingerprintView, mPwdView, mFingerprintIv, loginUserName, moreBtnPwd);

        // 显示SP中保存的头像url的头像
        String userAvatarUrl = (String) SPUtils.get(this, loginUserName + "userAvatarUrl", "");
        // The avatar key is the name followed by "userAvatarUrl"; for example, "u01" gives
        // "u01userAvatarUrl". The URL is also copied into LoginUserInfo.userAvatar so other
        // screens can use it.
        if (!TextUtils.isEmpty(userAvatarUrl)) {
            LoginUserInfo.userAvatar = userAvatarUrl;
            ImageLoadUtil.loadAvatar(context, mUserAvatar, userAvatarUrl, R.mipmap.default_avatar);
        }

        // This runs after the listener is attached, so it goes through the listener and writes the
        // same value back to isRememberPwd.
        mSavePwdCb.setChecked(isRememberPwd);
        CheckBox cbShowPwd = findViewById(R.id.show_pwd);
        cbShowPwd.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                //如果选中，显示密码
                mPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                //否则隐藏密码
                mPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            //控制光标在 输入框最后面
            mPwd.requestFocus();
            // Changing the transformation method can move the cursor, so it is put back at the end
            // of the text.
            mPwd.setSelection(mPwd.getText().length());

        });

        //控制光标在 用户名 输入框最后面
        mUserName.requestFocus();
        mUserName.setSelection(mUserName.getText().length());

    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_in_btn) {
            String userName = mUserName.getText().toString();
            String userPwd = mPwd.getText().toString();

            // The agreement check comes before the credentials are passed on. Without agreement
            // nothing is sent, and empty fields are left for LoginHelper to handle.
            if (!isRead) {
                ToastUtil.showToast(this, getResources().getString(R.string.login_tip1));
                return;
            }
            loginHelper.toLogin(this, userName, userPwd, 0);
        } else if (id == R.id.tv_more) {
            // Dialogs are not shown while the activity is finishing, which avoids attaching a
            // window to a closing activity.
            if (!isFinishing()) {
                loginHelper.showBottomDialog(context, null, "finger");
            }
        } else if (id == R.id.tv_more_pwd) {
            if (!isFinishing()) {
                loginHelper.showBottomDialog(context, null, "pwd");
            }
        } else if (id == R.id.forget_pwd) {
            if (!isFinishing()) {
                loginHelper.showInfoDialog(context);
            }
        } else if (id == R.id.user_xy) {
            // 用户协议
            PrivacyServiceProtocolDialog.openUserXY(LoginActivity.this);
        } else if (id == R.id.user_zc) {
            // 隐私政策
            PrivacyServiceProtocolDialog.openUserZC(LoginActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loginHelper is null if the activity is destroyed before initView has run.
        if (null != loginHelper) {
            loginHelper.destroy();
        }
    }

    /**
     * Identifies this permission request when the result arrives.
     */
    private int RequestCode = 143;


    private void checkPermissions() {
        // The flag is saved as soon as the request is made, whatever the user answers. So the
        // request appears at most once while the preference exists. For example, if camera
        // permission is denied on the first launch, the next launch does not ask again.
        boolean b = (boolean) SPUtils.get(this, "showPermissionCheck", false);
        if (!b && (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, RequestCode);
            SPUtils.put(this, "showPermissionCheck", true);
        }
    }
}
