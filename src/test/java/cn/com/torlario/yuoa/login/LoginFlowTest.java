/*
 * Exercises LoginActivity against StubServer in Robolectric. Each test starts the server and
 * refreshes ConfigPreference, then drives the screen through its views and checks the outcome:
 * toasts, showing dialogs and intents recorded by the application shadow. Because the server
 * answers on its own thread, waitFor alternates draining the main looper with short real-time
 * pauses until a condition holds. Several tests chain steps: a first login sets a gesture or
 * enrols a fingerprint, a second login refreshes the cached flags, and a fresh LoginActivity then
 * offers the quick mode those flags select.
 */
package cn.com.torlario.yuoa.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.torlario.yuoa.HomeActivity;
import cn.com.torlario.yuoa.HomeTabsSupport;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.utils.DESUtil;
import cn.com.torlario.yuoa.utils.SPUtils;

import com.daldara.geslock.GesLockActivity;
import com.daldara.geslock.GesLockActivityTest;

import fox.core.preference.ConfigPreference;
import fox.testing.StubServer;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import host.AndroidKeyStoreProvider;

/**
 * LoginActivity against the OA server stand-in: password, gesture and fingerprint login, the first-login gesture
 * setup, the mode switch, and the checks made before a request.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * No permit is ever released, so tryAcquire only waits out its timeout; it serves as a timed
     * pause inside waitFor.
     */
    private static final Semaphore PAUSE = new Semaphore(0);

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // the app read its settings (the statics address) before the server was started
        ConfigPreference.getInstance().refresh();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs at most 500 rounds of a looper drain plus up to 20 ms each, roughly ten seconds of real
     * time, before failing. The looper is drained first so that results posted back from the
     * server thread are handled before each check.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            PAUSE.tryAcquire(20, TimeUnit.MILLISECONDS); // real time: the stand-in server answers on its own thread
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the next activity of the app that is started and returns its intent. */
    private Intent nextStarted() throws InterruptedException {
        // A one-element array lets the lambda store the intent it found.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextOwnStarted()) != null);
        return next[0];
    }

    /** The next started activity of this app, skipping the system's permission screen; null if none. */
    private Intent nextOwnStarted() {
        Intent intent;
        // Pops recorded starts in order, discarding those without a component, until one with a
        // component turns up or none are left; discarded intents are gone for later calls.
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private void assertStarted(Class<?> cls) throws InterruptedException {
        // If nothing is started, nextStarted fails by timeout before the name is compared.
        assertEquals(cls.getName(), nextStarted().getComponent().getClassName());
    }

    private static LoginActivity openLogin() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs what the activity posted during setup before the test reads its views or its
        // started intents.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void fillAndLogin(LoginActivity activity, String name, String pwd, boolean agreed) {
        ((EditText) activity.findViewById(R.id.tv_user_name)).setText(name);
        ((EditText) activity.findViewById(R.id.tv_pwd)).setText(pwd);
        ((RadioButton) activity.findViewById(R.id.radio_btn)).setChecked(agreed);
        // The agreement radio is set before the click, since the tests expect a refusal toast when
        // it is off.
        activity.findViewById(R.id.login_in_btn).performClick();
    }

    private static boolean anyDialogShowing() {
        // ShadowDialog keeps listing dialogs after they are dismissed, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private LoginActivity loginToHome(String name, String pwd) throws InterruptedException {
        LoginActivity activity = openLogin();
        fillAndLogin(activity, name, pwd, true);
        assertStarted(HomeActivity.class);
        return activity;
    }

    @Test
    public void passwordLoginReachesHomeCachesTheUserAndRemembersThePassword() throws Exception {
        LoginActivity activity = openLogin();
        // Ticking save-password before the login is what makes the password stored and filled in
        // again later.
        activity.findViewById(R.id.cb_save_pwd).performClick();
        fillAndLogin(activity, "zhangsan", "123456", true);

        assertStarted(HomeActivity.class);
        assertTrue(activity.isFinishing());
        JSONObject cached = new JSONObject((String) SPUtils.get(app, "userLoginInfo", ""));
        assertEquals("U0001", cached.getString("userNo"));
        assertEquals(cached.getString("torlarioEnceyKey"), LoginUserInfo.torlarioEnceyKey);
        // The stored password is encrypted through DESUtil with LoginHelper.mKey, so decrypting it
        // with that key must give the typed text.
        assertEquals("123456", DESUtil.decrypt((String) SPUtils.get(app, "userPwd", ""), LoginHelper.mKey));
        // then the old-system session login adds its ids to the cache
        waitFor(() -> LoginUserInfo.getUserLoginInfo(app).contains("\"loginFlag\":\"1\""));

        // after a restart the cached user is restored under the name it was saved with, with the old-system ids
        LoginUserInfo.loginName = null;
        // Clearing these statics means the checks below pass only if loadLocLoginInfo refills them
        // from the cache.
        LoginUserInfo.YX_SEID = "";
        LoginUserInfo.YX_SDID = "";
        LoginUserInfo.loadLocLoginInfo(app);
        cached = new JSONObject(LoginUserInfo.getUserLoginInfo(app));
        assertEquals("zhangsan", LoginUserInfo.loginName);
        assertEquals(cached.getString("YX_SEID"), LoginUserInfo.YX_SEID);
        assertEquals(cached.getString("YX_SDID"), LoginUserInfo.YX_SDID);

        // the next login screen shows the remembered name and password
        LoginActivity again = openLogin();
        assertEquals("zhangsan", ((EditText) again.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.tv_pwd)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndLeavesNoLoadingDialog() throws Exception {
        LoginActivity activity = openLogin();
        fillAndLogin(activity, "zhangsan", "wrong", true);
        // The second tap must not leave a second loading dialog open or start anything.
        activity.findViewById(R.id.login_in_btn).performClick(); // second tap while the first request runs

        // The server's message arrives as a toast after the round trip, hence the polling.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(anyDialogShowing());
        // Nothing was started: the login failed and the screen stays open.
        assertNull(nextOwnStarted());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loginNeedsTheAgreementANameAndAPassword() {
        LoginActivity activity = openLogin();
        // Each case is refused before any request: first no agreement, then an empty name, then an
        // empty password; each time the newest toast is read.
        fillAndLogin(activity, "zhangsan", "123456", false);
        assertEquals(app.getString(R.string.login_tip1), ShadowToast.getTextOfLatestToast());
        fillAndLogin(activity, "", "123456", true);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        fillAndLogin(activity, "zhangsan", "", true);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts opened a loading dialog.
        assertFalse(anyDialogShowing());
    }

    @Test
    public void firstLoginSetsTheGestureThenTheGestureLogsIn() throws Exception {
        LoginActivity activity = openLogin();
        // This user's first login leads to gesture setup instead of Home.
        fillAndLogin(activity, "lisi", "abc123", true);
        Intent set = nextStarted();
        assertEquals(GesLockActivity.class.getName(), set.getComponent().getClassName());
        // gesActionType 0 asks the lock screen to set a pattern; the verify screen below gets 1.
        assertEquals(0, set.getIntExtra("gesActionType", -1));
        GesLockActivity setScreen = Robolectric.buildActivity(GesLockActivity.class, set).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drawing the same cell sequence twice sets and confirms the pattern.
        GesLockActivityTest.draw(setScreen, 0, 1, 2, 5);
        GesLockActivityTest.draw(setScreen, 0, 1, 2, 5);
        // updatePasswordHand stored the pattern's md5, then Home opens and the gesture screen closes
        assertStarted(HomeActivity.class);
        assertTrue(setScreen.isFinishing());

        loginToHome("lisi", "abc123"); // refreshes the cached flags: gesture set, no longer a first login

        LoginActivity quick = openLogin();
        // With a gesture on record, opening the login screen starts the verify screen by itself.
        Intent verify = nextStarted();
        assertEquals(1, verify.getIntExtra("gesActionType", -1));
        GesLockActivity verifyScreen = Robolectric.buildActivity(GesLockActivity.class, verify).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A pattern that differs only in its last cell must be refused with the tip text and a
        // toast, leaving the screen open for another try.
        GesLockActivityTest.draw(verifyScreen, 0, 1, 2, 4);
        waitFor(() -> "手势解锁失败，请再次输入".equals(
                ((TextView) verifyScreen.findViewById(com.daldara.geslock.R.id.ges_iv_tips2)).getText().toString()));
        assertEquals("手势密码错误", ShadowToast.getTextOfLatestToast());
        // The pattern set earlier logs in: Home opens, and both the login screen and the lock
        // screen finish.
        GesLockActivityTest.draw(verifyScreen, 0, 1, 2, 5);
        assertStarted(HomeActivity.class);
        assertTrue(quick.isFinishing());
        assertTrue(verifyScreen.isFinishing());
    }

    @Test
    public void fingerprintEnrolmentThenFingerprintLogin() throws Exception {
        AndroidKeyStoreProvider.install();
        FingerprintManager fingerprints = app.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
        // Hardware present, one enrolled finger and a secure keyguard are the conditions under
        // which this test expects fingerprint login to be offered.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);

        // a password login on a device with fingerprint hardware asks Home to offer fingerprint login
        loginToHome("wangwu", "ww2024");
        assertTrue(LoginHelper.showFingerprintTips);
        // The count is taken before Home is built, so the wait below detects the record that Home
        // sends.
        int logins = loginRecords("U0003");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Home sends the login statistics record (type 3, with the user and the login time) to the statics address
        waitFor(() -> loginRecords("U0003") > logins);
        // The offer is the showing dialog that holds info2_confirm; confirming it leads to the
        // fingerprint prompt that touchFingerprint waits for.
        Dialog prompt = findShowing(R.id.info2_confirm);
        prompt.findViewById(R.id.info2_confirm).performClick();
        touchFingerprint(home);
        waitFor(() -> "指纹设置成功".equals(ShadowToast.getTextOfLatestToast()));

        loginToHome("wangwu", "ww2024"); // the cache now says fingerprint login is on
        LoginActivity quick = openLogin();
        // In fingerprint mode the next login screen hides the password form.
        assertEquals(View.VISIBLE, quick.findViewById(R.id.view_fingerprint).getVisibility());
        assertEquals(View.GONE, quick.findViewById(R.id.view_password).getVisibility());
        touchFingerprint(quick);
        assertStarted(HomeActivity.class);
        assertTrue(quick.isFinishing());
    }

    /** How many login statistics records (9^...^user^logout^login^started^3^carrier) of the user the stand-in got. */
    private static int loginRecords(String userNo) {
        try {
            JSONArray got = new JSONArray(HomeTabsSupport.request("stub/transfer/store?name=gateway_statics", null));
            int count = 0;
            for (int i = 0; i < got.length(); i++) {
                // The -1 limit keeps trailing empty fields, so a record ending in an empty field
                // still splits into all 16 parts; for example, "a^b^" gives three parts.
                String[] fields = got.getString(i).split("\\^", -1);
                // Counts only records of this user whose login field (12) is filled and whose type
                // field (14) is 3.
                if (fields.length == 16 && "9".equals(fields[0]) && userNo.equals(fields[10])
                        && !fields[12].isEmpty() && "3".equals(fields[14])) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the fingerprint dialog on the activity and lets the sensor accept the finger. */
    private void touchFingerprint(Activity activity) throws InterruptedException {
        // The prompt is a framework fragment tagged myFragment, so it is looked up through
        // getFragmentManager rather than the support manager.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("myFragment") != null);
        ((ShadowFingerprintManager) Shadow.extract(app.getSystemService(FingerprintManager.class))).authenticationSucceeds();
        // Twenty steps of 100 ms move the looper clock forward two seconds, so delayed callbacks
        // that follow the match get to run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    private static Dialog findShowing(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Returns the first showing dialog that contains the view; the view id is what tells
            // the dialogs apart.
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog with that view is showing");
    }

    @Test
    public void quickLoginModesSwitchThroughTheBottomDialog() throws Exception {
        // Seeds the cache as an earlier login with gesture and fingerprint both on would leave it,
        // so the screen opens in quick-login mode.
        SPUtils.put(app, "userName", DESUtil.encrypt("zhangsan", LoginHelper.mKey));
        SPUtils.put(app, "userLoginInfo", "{\"isFirstLogin\":\"N\",\"hasPwdHand\":\"Y\",\"hasPwdFingerprint\":\"Y\"}");
        LoginActivity activity = openLogin();
        // fingerprint first; this host has no fingerprint hardware, which the finger module reports
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_fingerprint).getVisibility());
        // The expected toast is that string resource followed by the code 55002.
        String unavailable = app.getString(R.string.finger_exception_device_support) + " 55002";
        waitFor(() -> ShadowToast.showedToast(unavailable));

        activity.findViewById(R.id.tv_more).performClick();
        // The sheet is found by its first item; in fingerprint mode that item offers gesture
        // login, and the second switches to the password form.
        Dialog sheet = findShowing(R.id.bottom_item1);
        assertEquals("手势登录", ((TextView) sheet.findViewById(R.id.bottom_item1)).getText().toString());
        sheet.findViewById(R.id.bottom_item2).performClick(); // 账号密码登录
        assertFalse(sheet.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.view_fingerprint).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_password).getVisibility());

        activity.findViewById(R.id.tv_more_pwd).performClick();
        sheet = findShowing(R.id.bottom_item1);
        // From the password form, the sheet's first item is fingerprint login and its second is
        // gesture login.
        assertEquals("指纹登录", ((TextView) sheet.findViewById(R.id.bottom_item1)).getText().toString());
        // Draining the earlier starts makes nextStarted return the intent from the next click.
        while (nextOwnStarted() != null) {
            // drop what the screen started so far
        }
        sheet.findViewById(R.id.bottom_item2).performClick(); // 手势登录
        Intent verify = nextStarted();
        assertEquals(GesLockActivity.class.getName(), verify.getComponent().getClassName());
        // The verify screen receives the saved name, in plain text, as its tips1 value.
        assertEquals("zhangsan", verify.getStringExtra("tips1"));

        activity.findViewById(R.id.forget_pwd).performClick();
        // Forgot-password opens a dialog holding info_ok; findShowing already fails if none is
        // showing.
        Dialog info = findShowing(R.id.info_ok);
        assertNotNull(info);
    }
}
