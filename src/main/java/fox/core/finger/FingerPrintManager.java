/*
 * Runs fingerprint authentication: it checks device support, ensures an AES key exists in the
 * Android KeyStore, initialises a cipher with that key and shows an authentication dialog bound to
 * the cipher. Results come back asynchronously as FingerMessageEvent posts on the default
 * EventBus, and onMessageEvent turns them into onSuccess or onFaild on the callback stored by the
 * latest public entry call. A HAS_FINGER_KEY preference flag records that the key was generated,
 * so generation happens once until updateTouchId clears the flag. The callback field must be set
 * before supportFingerprint or createKey run, since both report failures through it.
 */
package fox.core.finger;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import androidx.annotation.RequiresApi;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.finger.bean.FingerMessageEvent;
import fox.core.finger.view.FingerprintAuthenticationDialogFragment;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;
import fox.core.util.ResourseUtil;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 指纹验证工具类
 */
public class FingerPrintManager {
    private final Class TAG =  FingerPrintManager.class;
    /**
     * Lazily created shared instance, so keys, ciphers and the registered callback persist across
     * verifications.
     */
    private static FingerPrintManager mInstance = null;
    /**
     * Initialised for encryption with the default key and wrapped in the CryptoObject handed to
     * the dialog.
     */
    private Cipher defaultCipher;
    private Cipher cipherNotInvalidated;
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    private SharedPreferences mSharedPreferences;
    /**
     * Replaced by each fingerPrintVerification or updateTouchId call; event results go to the most
     * recently stored callback.
     */
    private IFingerCallBack iFingerCallBack;
    /**
     * Set by createKey and checked right after it so the flow stops once a key failure has been
     * reported.
     */
    private boolean keyCreateFailed;
    /**
     * Alias under which createKey stores the key and initCipher looks it up.
     */
    private final String DEFAULT_KEY_NAME = "default_key";

    private final String DIALOG_FRAGMENT_TAG = "myFragment";

    /**
     * Creates the instance on first use and returns it afterwards.
     */
    public static FingerPrintManager getInstance() {
        if (mInstance == null) {
            synchronized (FingerPrintManager.class) {
                mInstance = new FingerPrintManager();
            }
        }
        return mInstance;
    }

    /**
     * Flow: support check, event registration, lazy init, key creation, cipher init; initCipher's
     * 0, 1 or -1 then selects the fingerprint/password dialog, an immediate FINGER_CHANGED
     * failure, or the NEW_FINGERPRINT_ENROLLED dialog.
     */
    public void fingerPrintVerification(IFingerCallBack iRequest) {
        this.iFingerCallBack=iRequest;
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(Platform.getInstance().getContext());
        }
        // Stays -1 unless initCipher runs, and -1 leads to the final branch.
        int result = -1;
        if (supportFingerprint()) {
            // Registration happens before the dialog is shown so the dialog's result events reach
            // onMessageEvent.
            registerEventBuss();
            // Must precede createKey and initCipher, which both use mKeyStore and mKeyGenerator
            // built here.
            init(Platform.getInstance().getContext());
            createKey(DEFAULT_KEY_NAME, false);//生成钥匙
            // No further callback here; createKey has already reported the failure.
            if (keyCreateFailed) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                result = initCipher(defaultCipher, DEFAULT_KEY_NAME);//初始化Cipher对象
            }
            LogHelper.info(FingerPrintManager.class, "  initCiphper result " + result);
            if (result == 0) { // 指纹没有进行过更改
                FingerprintAuthenticationDialogFragment fragment = new FingerprintAuthenticationDialogFragment();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    fragment.setCryptoObject(new FingerprintManager.CryptoObject(defaultCipher));
                }
                // Defaults to true, so the fingerprint stage is used unless false was stored under
                // this preference key.
                boolean useFingerprintPreference = mSharedPreferences.getBoolean(Platform.getInstance().getContext().getString(R.string.use_fingerprint_to_authenticate_key), true);
                if (useFingerprintPreference) {
                    fragment.setStage(FingerprintAuthenticationDialogFragment.Stage.FINGERPRINT);
                } else {
                    fragment.setStage(FingerprintAuthenticationDialogFragment.Stage.PASSWORD);
                }
                //显示分页
                fragment.show(Platform.getInstance().getTopRecordActivity().getFragmentManager(), DIALOG_FRAGMENT_TAG);
            } else if (result == 1) {
                // The key was invalidated by an enrollment change; this reports failure without a
                // dialog and leaves the key as it is.
                iRequest.onFaild(GlobalCode.FingerCode.FINGER_CHANGED, GlobalCode.FingerCode.getMsgByCode(GlobalCode.FingerCode.FINGER_CHANGED));
            } else {
                // Covers the -1 result from any other keystore or cipher error.
                FingerprintAuthenticationDialogFragment fragment = new FingerprintAuthenticationDialogFragment();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    fragment.setCryptoObject(new FingerprintManager.CryptoObject(defaultCipher));
                }
                fragment.setStage(FingerprintAuthenticationDialogFragment.Stage.NEW_FINGERPRINT_ENROLLED);
                fragment.show(Platform.getInstance().getTopRecordActivity().getFragmentManager(), DIALOG_FRAGMENT_TAG);
            }
        }

    }

    /**
     * Clears HAS_FINGER_KEY so the next verification generates a fresh key under the same alias,
     * then reports success at once; on unsupported devices supportFingerprint has already reported
     * the failure instead.
     */
    public void updateTouchId( IFingerCallBack iRequest) {
         this.iFingerCallBack=iRequest;
        if(supportFingerprint())
        {
            PreferencesUtil.getInstance().saveParam("HAS_FINGER_KEY", false);
            iRequest.onSuccess(GlobalCode.FingerCode.FINGER_OK,GlobalCode.FingerCode.getMsgByCode(GlobalCode.FingerCode.FINGER_OK));
        }

    }

    /**
     * 是否有指纹
     */
    public boolean hasFingerPrint() {
        // Checks the API level and fingerprint hardware only; unlike supportFingerprint it ignores
        // lock screen and enrollment and invokes no callback.
        boolean res;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        } else {
            KeyguardManager keyguardManager = Platform.getInstance().getContext().getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = Platform.getInstance().getContext().getSystemService(FingerprintManager.class);
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                res = false;
            } else {
                res = true;
            }
        }
        return res;
    }

    /**
     * 是否有面容
     */
    public boolean hasFaceId() {
        // Answers from the package manager's FEATURE_FACE system feature flag.
        return Platform.getInstance().getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_FACE);
    }

    /**
     * 是否支持指纹
     */
    private boolean supportFingerprint() {
        // Checks run in order (API level, hardware, secure lock screen, enrolled fingerprints),
        // and the first that fails reports its own code through iFingerCallBack before returning
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            iFingerCallBack.onFaild(GlobalCode.FingerCode.FINGER_OTHER, ResourseUtil.getStringById(R.string.finger_exception_low_version));
            return false;
        } else {
            KeyguardManager keyguardManager = Platform.getInstance().getContext().getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = Platform.getInstance().getContext().getSystemService(FingerprintManager.class);
            /**
             * 设备不支持指纹的情况：
             * 1. Android版本小于6.0
             * 2. 没有指纹硬件
             * 3. 指纹硬件不可用
             */
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                iFingerCallBack.onFaild(GlobalCode.FingerCode.FINGER_NOT_SUPPORT, ResourseUtil.getStringById(R.string.finger_exception_device_support));
                return false;
            } else {
                /**
                 * 锁屏没有设置加密
                 */
                if (!keyguardManager.isKeyguardSecure()) {
                    iFingerCallBack.onFaild(GlobalCode.FingerCode.FINGER_NO_PWD, ResourseUtil.getStringById(R.string.finger_exception_lock_screen));
                    return false;
                } else {

                    // Hardware and a secure lock screen are not enough; at least one fingerprint
                    // must be enrolled.
                    if (!fingerprintManager.hasEnrolledFingerprints()) {
                        iFingerCallBack.onFaild(GlobalCode.FingerCode.FINGER_TOUCHID_NOREGISTER, ResourseUtil.getStringById(R.string.finger_exception_touchid));
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }


    }


    /**
     * Each object is created only when still null, and a missing provider or algorithm becomes a
     * RuntimeException.
     */
    private void init(Context mActivity) {
        if (mKeyStore == null) {
            try {
                mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            } catch (KeyStoreException e) {
                throw new RuntimeException("Failed to get an instance of KeyStore", e);
            }
        }

        if (mKeyGenerator == null) {
            try {
                mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
            }
        }

        // The AES/CBC/PKCS7 transformation must match the block mode and padding the key is
        // generated with in createKey, or cipher init fails.
        if (defaultCipher == null || cipherNotInvalidated == null) {
            try {
                defaultCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                cipherNotInvalidated = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                throw new RuntimeException("Failed to get an instance of Cipher", e);
            }
        }
    }

    /**
     * 初始化秘钥
     *
     * @return 0 成功，1 秘钥已失效，-1 其他异常
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private int initCipher(Cipher cipher, String keyName) {
        try {
            // The AndroidKeyStore has to be loaded with a null parameter before entries can be
            // read.
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(keyName, null);
            mKeyStore.getCertificateChain(keyName);
            // The key requires user authentication, so this cipher becomes usable only after
            // fingerprint authentication through the CryptoObject.
            cipher.init(Cipher.ENCRYPT_MODE, key);//生成Cipher对象
            return 0;
        } catch (KeyPermanentlyInvalidatedException e) {
            // Raised when the key was invalidated, for example by a new fingerprint enrollment
            // once setInvalidatedByBiometricEnrollment is set.
            return 1;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 创建秘钥
     *
     * @param keyName
     * @param createNewKey 已有秘钥时是否仍重新生成
     */
    public void createKey(String keyName, boolean createNewKey) {
        // Reset on every call so an earlier failure does not stop a later verification.
        keyCreateFailed = false;
        try {
            mKeyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder
            KeyGenParameterSpec.Builder builder = null;
            boolean HAS_FINGER_KEY = (boolean) PreferencesUtil.getInstance().init(Platform.getInstance().getContext()).getParam("HAS_FINGER_KEY", false);

            // Example: on first run the flag is false and a key is generated; on the next run the
            // flag is true and createNewKey is false, so the existing key is reused.
            if (HAS_FINGER_KEY == false || createNewKey == true) {
                if (Build.VERSION.SDK_INT >= 23)
                    builder = new KeyGenParameterSpec.Builder(keyName,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            // Require the user to authenticate with a fingerprint to authorize every use
                            // of the key
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
                if (Build.VERSION.SDK_INT >= 24 && builder != null) {
                    // On API 24 and later, enrolling a new fingerprint invalidates this key, which
                    // makes initCipher return 1.
                    builder.setInvalidatedByBiometricEnrollment(true);
                }
                if (Build.VERSION.SDK_INT >= 23 && builder != null) {
                    mKeyGenerator.init(builder.build());
                }
                // Stores the generated key under keyName in the AndroidKeyStore.
                mKeyGenerator.generateKey();//生成钥匙
                // The flag is saved only after generation succeeded, so a failed attempt is
                // retried on the next call.
                PreferencesUtil.getInstance().saveParam("HAS_FINGER_KEY", true);
            }
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            // Reports the exception message as the failure text; the caller reads keyCreateFailed
            // to stop.
            iFingerCallBack.onFaild(GlobalCode.FingerCode.FINGER_OTHER, e.getMessage());
            keyCreateFailed = true;
        }
    }


    /**
     * Unregistering first keeps a single registration across repeated verifications, since
     * EventBus refuses a second register of the same subscriber.
     */
    private void registerEventBuss() {
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
    }
    /**
     * 接受到分发到事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FingerMessageEvent event) {
        // Delivered on the main thread; codes -1 to 4 map to cancel, failure, success, change,
        // password switch and lockout, and any other code produces no callback.
        LogHelper.info(TAG, "finger recognize back onMessageEvent data " + event.toString());
        if (event.code == -1) { // 指纹验证 取消
            iFingerCallBack.onFaild(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL));//指纹验证取消
        } else if (event.code == 0) { // 指纹验证 失败
            iFingerCallBack.onFaild(GlobalCode.FingerCode.FINGER_AUTHORIZATION_FAILD, GlobalCode.FingerCode.getMsgByCode(GlobalCode.FingerCode.FINGER_AUTHORIZATION_FAILD));
        } else if (event.code == 1) { // 指纹验证 成功
            iFingerCallBack.onSuccess(GlobalCode.FingerCode.FINGER_OK, GlobalCode.FingerCode.getMsgByCode(GlobalCode.FingerCode.FINGER_OK));

        } else if (event.code == 2) { // 指纹已改变
            iFingerCallBack.onFaild(GlobalCode.FingerCode.FINGER_CHANGED, GlobalCode.FingerCode.getMsgByCode(GlobalCode.FingerCode.FINGER_CHANGED));
            // With createNewKey false this only generates a key when HAS_FINGER_KEY has been
            // cleared.
            createKey(DEFAULT_KEY_NAME, false);
        } else if (event.code == 3) { // 切换到密码
            iFingerCallBack.onFaild(GlobalCode.FingerCode.FINGER_ENTER_PWD, GlobalCode.FingerCode.getMsgByCode(GlobalCode.FingerCode.FINGER_ENTER_PWD)); //进入应用时 切换密码
        } else if (event.code == 4) { // 指纹已锁定
            iFingerCallBack.onFaild(GlobalCode.FingerCode.FINGER_LOCK_EXCEPTION, GlobalCode.FingerCode.getMsgByCode(GlobalCode.FingerCode.FINGER_LOCK_EXCEPTION));
        }
    }
}
