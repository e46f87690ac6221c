/*
 * Exercises the Gesture JS module through ModuleRouterManager.gesturelock. openUnlock starts the
 * set, verify or custom screen on the host, and draw plays a one-finger pattern over that screen's
 * GestureLockLayout. Results reach the RecordingCallback when the screen reports them, not when
 * call returns. currentGesture, clearGestureInfo and clearGestureErrorTimes read and reset a store
 * keyed by userIdentify, which persists between calls, so an error count left by one openUnlock
 * refuses the next for the same user. Each test uses its own user.
 */
package fox.core.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fox.core.gesturelock.activity.GestureLockActivity;
import fox.core.gesturelock.activity.GestureLockCustomActivity;
import fox.core.gesturelock.activity.GestureLockSettingActivity;
import fox.core.gesturelock.activity.GestureLockTestActivity;
import fox.core.gesturelock.bean.LockEventBean;
import fox.core.gesturelock.lock.GestureLockLayout;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.security.aes.AESUtils;
import fox.testing.RecordingCallback;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The JS module "Gesture" (/obnozo_gesturelock/GestureNative): the set, verify and custom screens it opens, the
 * results that reach JS through the ILockCallBack subscriber, and the per-user store of GestureLockManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = org.greenrobot.eventbus.ShadowEventBus.class, instrumentedPackages = "org.greenrobot.eventbus")
public class GestureModuleTest {

    /**
     * Key for computing the AES strings the module is expected to report; the expected values only
     * match if this is the module's own key.
     */
    private static final String KEY = "YOUR_AES_KEY_16B";
    /** dots 1-2-5-4-7-8: six points, four turns (the set screen's minimum) */
    private static final int[] PATTERN = {1, 2, 5, 4, 7, 8};

    /**
     * Resumed host from which openUnlock starts each screen; started() reads the started intents
     * from it.
     */
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Routes the action and its raw JSON through the module. Nothing is idled here, so only
     * answers given synchronously are in the callback when this returns.
     */
    private static RecordingCallback call(String action, String params) throws Exception {
        RecordingCallback callback = new RecordingCallback();
        ModuleRouterManager.gesturelock(action, params, callback);
        return callback;
    }

    /** The screen openUnlock started, built with the intent it was started with. */
    private <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Draws through the given dots (1-based, row by row) with one finger, then lets the screen's reset run. */
    private static void draw(Activity activity, int... dots) {
        // The layout's children are the dots in row order, so dot n is child n-1; the patterns
        // here use dots 1 to 9.
        GestureLockLayout layout = activity.findViewById(fox.core.gesturelock.R.id.lockView);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            View dot = layout.getChildAt(dots[i] - 1);
            // Touches land at the centre of each dot's bounds, in the layout's coordinates.
            float x = (dot.getLeft() + dot.getRight()) / 2f;
            float y = (dot.getTop() + dot.getBottom()) / 2f;
            // The first dot gets DOWN and each later dot a MOVE; every event shares down time t
            // with event time t+i, and UP is sent at the last dot one tick later.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
            if (i == dots.length - 1) {
                layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Advancing the main looper clock by 300 ms runs the delayed tasks the screen posts after
        // a draw, so the next draw starts from a reset screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /**
     * Returns the raw currentGesture payload for a user, a JSON object with gesturePswd,
     * maxErrorTimes, retryed_count and userIdentify.
     */
    private static String current(String user) throws Exception {
        return call("currentGesture", "{\"userIdentify\":\"" + user + "\"}").first().payload;
    }

    @Test
    public void setThenVerifyTheSameGesture() throws Exception {
        RecordingCallback set = call("openUnlock", "{\"unlockType\":\"2\",\"userIdentify\":\"u1\"}");
        GestureLockSettingActivity setting = started(GestureLockSettingActivity.class);
        draw(setting, PATTERN);
        // One draw only records the first pattern; nothing is reported until the confirming draw.
        assertEquals(0, set.calls().size());
        draw(setting, PATTERN);
        assertTrue(setting.isFinishing());
        RecordingCallback.Call result = set.first();
        assertEquals("0", result.status);
        String reported = json(result.payload).get("gesturePswd").getAsString();
        // dots are numbered from 1 and joined; JS gets the AES form, the store keeps the plain string
        assertEquals(AESUtils.aesEncode("125478", KEY), reported);
        // The store for u1 now holds the pattern as the plain dot string "125478".
        assertEquals("125478", json(current("u1")).get("gesturePswd").getAsString());

        // unlockType "1" without a gesturePswd parameter verifies against the gesture stored for
        // u1, so the same pattern succeeds with status 0.
        RecordingCallback verify = call("openUnlock", "{\"unlockType\":\"1\",\"userIdentify\":\"u1\"}");
        GestureLockActivity lock = started(GestureLockActivity.class);
        draw(lock, PATTERN);
        assertEquals("0", verify.first().status);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void setScreenRulesCountBreaksAndASecondDrawThatDiffers() throws Exception {
        RecordingCallback set = call("openUnlock", "{\"unlockType\":\"3\",\"userIdentify\":\"u2\"}");
        GestureLockSettingActivity setting = started(GestureLockSettingActivity.class);
        TextView title = setting.findViewById(fox.core.gesturelock.R.id.tv_title);
        // unlockType "3" opens the same setting screen, but with the reset title.
        assertEquals("重置手势密码", title.getText().toString());
        TextView tips = setting.findViewById(fox.core.gesturelock.R.id.tv_tips);
        draw(setting, 1, 2, 3);                // too few dots
        draw(setting, 1, 2, 3, 6, 9, 8);       // six dots but two turns
        // After both rejected draws the tip is still the first-draw prompt, so neither draw was
        // taken as the first pattern.
        assertEquals("请绘制手势密码", tips.getText().toString());
        draw(setting, PATTERN);
        // A valid first draw moves the tip to the prompt for drawing again.
        assertEquals("请再次绘制手势密码", tips.getText().toString());
        draw(setting, 3, 2, 5, 6, 9, 8);       // differs from the first
        assertEquals("与上次绘制不一致，请重新绘制", tips.getText().toString());
        // A mismatched second draw shows the mismatch tip and reports nothing to JS.
        assertEquals(0, set.calls().size());
        setting.findViewById(fox.core.gesturelock.R.id.tv_cancel).performClick();
        // Cancel answers 10006, and u2's stored gesture stays the empty string.
        assertEquals("10006", set.first().status);
        assertEquals("", json(current("u2")).get("gesturePswd").getAsString());
    }

    @Test
    public void wrongGestureCountsErrorsUpToTheLimit() throws Exception {
        String pswd = AESUtils.aesEncode("125478", KEY);
        // The expected gesture is passed in AES form with maxErrorTimes "2", so two wrong draws
        // reach the limit.
        String open = "{\"unlockType\":\"1\",\"userIdentify\":\"u3\",\"maxErrorTimes\":\"2\",\"gesturePswd\":\"" + pswd + "\"}";
        RecordingCallback verify = call("openUnlock", open);
        GestureLockActivity lock = started(GestureLockActivity.class);
        draw(lock, 1, 2, 3, 6, 9);
        assertEquals(0, verify.calls().size());
        TextView tips = lock.findViewById(fox.core.gesturelock.R.id.tv_tips);
        // After one wrong draw the tip shows one attempt left, and retryed_count for u3 is 1.
        assertEquals("手势密码错误，还可以尝试1次", tips.getText().toString());
        assertEquals(1, json(current("u3")).get("retryed_count").getAsInt());
        draw(lock, 1, 2, 3, 6, 9);
        // The second wrong draw reaches the limit: 76004 is reported and the screen finishes.
        assertEquals("76004", verify.first().status);
        assertTrue(lock.isFinishing());

        // the count is kept per user: opening again is refused at once, until it is cleared
        assertEquals("76004", call("openUnlock", open).first().status);
        // The refused open starts no screen.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("0", call("clearGestureErrorTimes", "{\"userIdentify\":\"u3\"}").first().status);
        assertEquals(0, json(current("u3")).get("retryed_count").getAsInt());
        RecordingCallback again = call("openUnlock", open);
        lock = started(GestureLockActivity.class);
        // Tapping the forget link answers 76003.
        lock.findViewById(fox.core.gesturelock.R.id.tv_forget).performClick();
        assertEquals("76003", again.first().status);
    }

    @Test
    public void clearCurrentAndParameterErrors() throws Exception {
        // maxErrorTimes given at set time is kept in u4's store and read back as 3.
        RecordingCallback set = call("openUnlock", "{\"unlockType\":\"2\",\"userIdentify\":\"u4\",\"maxErrorTimes\":\"3\"}");
        GestureLockSettingActivity setting = started(GestureLockSettingActivity.class);
        draw(setting, PATTERN);
        draw(setting, PATTERN);
        assertEquals("0", set.first().status);
        JsonObject info = json(current("u4"));
        assertEquals("u4", info.get("userIdentify").getAsString());
        assertEquals(3, info.get("maxErrorTimes").getAsInt());
        assertEquals(0, info.get("retryed_count").getAsInt());

        assertEquals("0", call("clearGestureInfo", "{\"userIdentify\":\"u4\"}").first().status);
        assertEquals("", json(current("u4")).get("gesturePswd").getAsString());
        // After clearGestureInfo there is no stored gesture, so a verify open answers 76002.
        assertEquals("76002", call("openUnlock", "{\"unlockType\":\"1\",\"userIdentify\":\"u4\"}").first().status);

        // unlockType must be a string from the accepted set: a numeric 1 and the string "9" both
        // answer 76001, as does a numeric userIdentify for currentGesture.
        assertEquals("76001", call("openUnlock", "{\"unlockType\":1,\"userIdentify\":\"u4\"}").first().status);
        assertEquals("76001", call("openUnlock", "{\"unlockType\":\"9\",\"userIdentify\":\"u4\"}").first().status);
        assertEquals("76001", call("currentGesture", "{\"userIdentify\":123}").first().status);
        // None of these parameter errors started a screen.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void customScreenReportsEachDrawUntilClosed() throws Exception {
        RecordingCallback custom = call("openUnlock", "{\"unlockType\":\"4\",\"userIdentify\":\"u5\"}");
        GestureLockCustomActivity screen = started(GestureLockCustomActivity.class);
        draw(screen, PATTERN);
        draw(screen, 1, 5, 9, 6, 3);
        // The custom screen reports every draw separately and stays open, so two draws give two
        // calls.
        assertEquals(2, custom.calls().size());
        // default mapping (dot n -> "n") and AES: the same form the set screen reports for this pattern
        assertEquals(AESUtils.aesEncode("125478", KEY), json(custom.calls().get(0).payload).get("gesturePswd").getAsString());
        assertEquals(AESUtils.aesEncode("15963", KEY), json(custom.calls().get(1).payload).get("gesturePswd").getAsString());

        // closeUnlock with empty params finishes the custom screen and answers 0.
        assertEquals("0", call("closeUnlock", "").first().status);
        assertTrue(screen.isFinishing());
        EventBus.getDefault().post(new LockEventBean(0, "after close"));
        // An event posted after the close no longer reaches the callback; the count stays at 2.
        assertEquals(2, custom.calls().size());

        // opened without its "params" extra, the screen still takes a drawing
        GestureLockCustomActivity bare = Robolectric.buildActivity(GestureLockCustomActivity.class).setup().get();
        draw(bare, PATTERN);
        // The bare screen stays open after a draw.
        assertTrue(!bare.isFinishing());
    }

    @Test
    public void developerScreenIsReachableAndOpensTheSetScreen() throws Exception {
        // The implicit action resolves through the manifest to GestureLockTestActivity.
        Intent open = new Intent("com.obnozo.router.GestureLockTestActivity");
        assertEquals(GestureLockTestActivity.class.getName(),
                host.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        GestureLockTestActivity screen = Robolectric.buildActivity(GestureLockTestActivity.class, open).setup().get();
        // The setting button starts the set screen with a fixed userIdentify carried in its
        // "params" JSON extra.
        screen.findViewById(fox.core.gesturelock.R.id.tv_setting).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(GestureLockSettingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1233445", json(intent.getStringExtra("params")).get("userIdentify").getAsString());
    }
}
