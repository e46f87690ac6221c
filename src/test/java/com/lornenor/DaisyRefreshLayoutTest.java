package com.lornenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Pull-to-refresh rules of the to-do list's refresh layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaisyRefreshLayoutTest {

    private DaisyRefreshLayout layout;
    private int refreshes;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new DaisyRefreshLayout(activity);
        layout.addView(new FrameLayout(activity));
        activity.setContentView(layout, new FrameLayout.LayoutParams(1080, 1920));
        layout.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1080, 1920);
        layout.setOnRefreshListener(() -> refreshes++);
    }

    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 500,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 500, toY, 0));
    }

    private TextView head() {
        return (TextView) layout.getChildAt(0);
    }

    @Test
    public void pullPastHeadRefreshesOnceUntilStopped() {
        int headHeight = head().getMeasuredHeight();
        assertTrue(headHeight > 0);
        drag(100, 100 + headHeight * 2 + 40);
        assertEquals(1, refreshes);
        assertEquals("正在刷新...", head().getText().toString());
        // while refreshing, another pull starts nothing
        drag(100, 100 + headHeight * 2 + 40);
        assertEquals(1, refreshes);

        layout.setRefreshing(false);
        assertEquals("下拉刷新", head().getText().toString());
        drag(100, 100 + headHeight * 2 + 40);
        assertEquals(2, refreshes);
    }

    @Test
    public void shortPullOrPushWithoutLoadMoreDoesNotRefresh() {
        drag(100, 100 + head().getMeasuredHeight());
        assertEquals(0, refreshes);
        layout.setEnableLoadMore(false);
        drag(1500, 100);
        assertEquals(0, refreshes);
        TextView foot = (TextView) layout.getChildAt(1);
        assertFalse("松开加载".equals(foot.getText().toString()));
    }
}
