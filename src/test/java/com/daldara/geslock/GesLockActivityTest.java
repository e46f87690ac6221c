/*
 * Drives the gesture lock screen end to end under Robolectric. open registers a result callback on
 * the GestureLockManager singleton, runs the given set or verify call, and builds the activity
 * from the intent that call started. It then idles the main looper so the lock view has a size.
 * draw turns grid indices into one touch gesture on that view, and tips2 reads the hint line each
 * test checks after every draw. Callback events collect in results, so their order and count show
 * which draws reached onResult and which clicks were reported.
 */
package com.daldara.geslock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.daldara.geslock.listener.OnGesLockCallBack;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The gesture screen of the vendored lock library: drawing on its GestureLockView and the set / verify rules.
 */
@RunWith(RobolectricTestRunner.class)
public class GesLockActivityTest {

    /**
     * Filled by the callback set in open: clicks as "click:" plus the action, results as type,
     * colon, pattern, e.g. "0:2468".
     */
    private final List<String> results = new ArrayList<>();

    /** Starts the screen the way GestureLockManager does and returns it laid out. */
    private GesLockActivity open(Runnable show) {
        GestureLockManager.getInstance().setResultCallBack(new OnGesLockCallBack() {
            @Override
            public void onClick(View v, String action) {
                results.add("click:" + action);
            }

            @Override
            public void onResult(int gesActionType, String result) {
                results.add(gesActionType + ":" + result);
            }

            @Override
            public void onLoadIcon(ImageView avatar) {
            }
        });
        show.run();
        // The set or verify call only starts an activity through the application, so the test
        // takes that intent and builds the activity from it, keeping its extras.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        GesLockActivity activity = Robolectric.buildActivity(GesLockActivity.class, intent).setup().get();
        // Lets posted layout work finish; draw divides the view's width and height, so they must
        // not be zero.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Draws through the given points (0-8, row by row) with one finger. */
    public static void draw(GesLockActivity activity, int... points) {
        View view = activity.findViewById(R.id.ges_lock_view);
        // Places a 3x3 grid in the largest centred square of the view. For a 900x1200 view the
        // cell is 300, left 0 and top 150, so point 5 (row 1, column 2) lands at x=750, y=600.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - cell * 3) / 2f;
        float top = (view.getHeight() - cell * 3) / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = left + cell * (points[i] % 3 + 0.5f);
            float y = top + cell * (points[i] / 3 + 0.5f);
            // One gesture: DOWN on the first point, MOVE through the rest, each 10 ms after the
            // previous, then UP 5 ms after the last MOVE at the same spot.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0));
            if (i == points.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Lets the UI updates posted after UP show before tips2 reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tips2(GesLockActivity activity) {
        return ((TextView) activity.findViewById(R.id.ges_iv_tips2)).getText().toString();
    }

    @Test
    public void setModeNeedsTwoEqualDrawsAndStartsOverAfterAMismatch() {
        GesLockActivity activity = open(() -> GestureLockManager.getInstance()
                .set(RuntimeEnvironment.getApplication(), "zhangsan", "请输入手势密码", ""));
        assertTrue(activity.findViewById(R.id.ges_lock_view).getWidth() > 0);

        // Two points are under the four-point minimum, so the draw is rejected and does not become
        // the first pattern.
        draw(activity, 0, 1);
        assertEquals("至少连接4个点", tips2(activity));
        draw(activity, 0, 1, 2, 5);
        assertEquals("请再次绘制解锁图案", tips2(activity));
        draw(activity, 0, 3, 6, 7);
        assertEquals("两次手势输入不一致，请重新输入", tips2(activity));
        // after the mismatch the next draw is a new first pattern, not a second try at the old one
        draw(activity, 2, 4, 6, 8);
        assertEquals("请再次绘制解锁图案", tips2(activity));
        // Neither a first draw nor a mismatch reports anything; only a confirmed second draw
        // reaches onResult.
        assertTrue(results.isEmpty());
        draw(activity, 2, 4, 6, 8);
        assertEquals("设置成功", tips2(activity));
        // Type 0 is reported for set, with the pattern as the joined point indices.
        assertEquals("[0:2468]", results.toString());

        activity.findViewById(R.id.next_tv).performClick();
        // Index 1 because the set result already sits at index 0.
        assertEquals("click:next", results.get(1));
    }

    @Test
    public void verifyModeComparesWithTheOldPatternAndHideClosesTheScreen() {
        GesLockActivity activity = open(() -> GestureLockManager.getInstance()
                .verify(RuntimeEnvironment.getApplication(), "0125", "zhangsan", "请输入手势密码", ""));
        // 0124 differs from the stored 0125: only the hint changes and no callback fires.
        draw(activity, 0, 1, 2, 4);
        assertEquals("手势解锁失败，请再试一次", tips2(activity));
        draw(activity, 0, 1, 2, 5);
        // Type 1 is reported for verify once the drawn pattern equals the stored one.
        assertEquals("[1:0125]", results.toString());

        GestureLockManager.getInstance().refresh(activity, "手势解锁失败，请再次输入", true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手势解锁失败，请再次输入", tips2(activity));
        GestureLockManager.getInstance().hide(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
