package cn.com.torlario.yuoa.todo;

import static cn.com.torlario.yuoa.HomeTabsSupport.clearStarted;
import static cn.com.torlario.yuoa.HomeTabsSupport.login;
import static cn.com.torlario.yuoa.HomeTabsSupport.nextStarted;
import static cn.com.torlario.yuoa.HomeTabsSupport.serverState;
import static cn.com.torlario.yuoa.HomeTabsSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.HomeActivity;
import cn.com.torlario.yuoa.MyWebActivity;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.view.BottomTabBar;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The to-do tab against the OA stand-in: rows, tab badge, empty view, pull-to-refresh, backlog page. */
@RunWith(RobolectricTestRunner.class)
public class ToDoFragmnetTest {

    /**
     * One group with a single child whose count is 0, so the total is 0 even though the list still
     * has two rows.
     */
    private static final String ZERO = "{\"todo\":[{\"menuName\":\"行政审批\",\"menuNum\":\"T01\",\"children\":"
            + "[{\"menuName\":\"请假审批\",\"menuNum\":\"T0101\",\"todoNum\":\"0\"}]}]}";

    private HomeActivity home;
    private View todoView;

    @Before
    public void setUp() throws Exception {
        login();
        serverState("{\"todo\":null}");
    }

    private void openTodoTab() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomTabBar) home.findViewById(R.id.bottomTabBar)).switchTab(0);
        // Idling lets the fragment transaction from switchTab complete before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        todoView = ((ToDoFragmnet) home.getCurrentFragment()).getView();
    }

    private RecyclerView list() {
        return todoView.findViewById(R.id.m_recycleview);
    }

    private View emptyView() {
        return todoView.findViewById(R.id.no_todo_rl);
    }

    private TextView badge() {
        // The badge is part of the home screen's bottom bar, not of the fragment.
        return home.findViewById(R.id.tab_todo_badge);
    }

    /** Other tests meet the shipped server documents. */
    @After
    public void tearDown() throws Exception {
        serverState("{\"todo\":null}");
    }

    @Test
    public void rowsBadgeSumAndBacklogPage() throws Exception {
        openTodoTab();
        waitFor(() -> list().getAdapter().getItemCount() == 6);
        assertEquals(View.VISIBLE, badge().getVisibility());
        assertEquals("7", badge().getText().toString());
        assertEquals(View.GONE, emptyView().getVisibility());

        // Clearing the started queue means nextStarted can only return the intent opened by the
        // row tap.
        clearStarted();
        // The list is never laid out by a window here, so it is measured and laid out by hand to
        // create the view holders.
        list().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list().layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder title = list().findViewHolderForAdapterPosition(0);
        assertEquals("行政审批", ((TextView) title.itemView.findViewById(R.id.tilte)).getText().toString());
        // Position 0 is a group title, and position 1 is its first child row.
        RecyclerView.ViewHolder row = list().findViewHolderForAdapterPosition(1);
        assertEquals("2", ((TextView) row.itemView.findViewById(R.id.todo_num)).getText().toString());
        row.itemView.performClick();

        Intent web = nextStarted(MyWebActivity.class);
        assertNotNull(web);
        String url = web.getStringExtra("startUrl");
        // The URL must end with the backlog page path followed directly by pageParams.
        assertTrue(url, url.endsWith("customPageIndex.html?setCustomPage=backlog&pageParams="
                + url.substring(url.indexOf("&pageParams=") + 12)));
        // 12 is the length of "&pageParams=", so the substring is the encoded JSON alone, which is
        // decoded and parsed.
        JSONObject params = new JSONObject(Uri.decode(url.substring(url.indexOf("&pageParams=") + 12)));
        assertEquals("请假审批", params.getString("menuName"));
        assertEquals("T0101", params.getString("menuNum"));
        assertEquals("行政审批", params.getString("parentName"));
        assertEquals("2", params.getString("todoNum"));
    }

    @Test
    public void zeroTotalShowsEmptyViewUntilPullToRefreshBringsRows() throws Exception {
        serverState(ZERO);
        openTodoTab();
        // Two rows, the title and the zero-count child, are shown together with the empty view.
        waitFor(() -> list().getAdapter().getItemCount() == 2 && emptyView().getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, badge().getVisibility());

        serverState("{\"todo\":null}");
        View refresh = todoView.findViewById(R.id.refresh_layout);
        refresh.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        refresh.layout(0, 0, 1080, 1920);
        long t = SystemClock.uptimeMillis();
        // A DOWN at y 100, ten MOVE steps of 60 px down to y 700, then an UP make a downward pull
        // long enough to trigger the refresh.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 100, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 500, 100 + i * 60, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 500, 700, 0));
        // the reload starts 1 s after the pull
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        waitFor(() -> list().getAdapter().getItemCount() == 6 && emptyView().getVisibility() == View.GONE);
        // The badge total updates along with the refreshed rows.
        assertEquals("7", badge().getText().toString());
    }

    @Test
    public void failedRequestToastsAndKeepsRowsButNotLoggedInIsOnlyLogged() throws Exception {
        openTodoTab();
        waitFor(() -> list().getAdapter().getItemCount() == 6);

        String base = YUOAConfig.URL_BASE;
        // Requests now go to a loopback address, where this request is expected to fail.
        YUOAConfig.URL_BASE = "http://127.0.0.1:1/";
        try {
            // Hiding and then showing the current fragment makes the tab request its data again.
            home.getSupportFragmentManager().beginTransaction().hide(home.getCurrentFragment()).commitNow();
            home.getSupportFragmentManager().beginTransaction().show(home.getCurrentFragment()).commitNow();
            waitFor(() -> ShadowToast.showedToast("请求失败，请稍后重试..."));
            // A failed request keeps the rows that were already shown.
            assertEquals(6, list().getAdapter().getItemCount());
        } finally {
            YUOAConfig.URL_BASE = base;
        }

        ShadowToast.reset();
        // The session key is replaced, so the server answers that the user is not logged in.
        LoginUserInfo.torlarioEnceyKey = "notakey1";
        final int[] done = {0};
        // Counts the calls to the callback, which must stay at zero for a not-logged-in answer.
        ToDoUtil.getUserToDoNum(n -> done[0]++);
        home.getSupportFragmentManager().beginTransaction().hide(home.getCurrentFragment()).commitNow();
        home.getSupportFragmentManager().beginTransaction().show(home.getCurrentFragment()).commitNow();
        // A real sleep gives the network call time to return before the looper runs its callbacks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // A not-logged-in answer shows no toast, does not call the callback and leaves the rows in
        // place.
        assertFalse(ShadowToast.showedToast("用户未登录，请先登录"));
        assertEquals(0, done[0]);
        assertEquals(6, list().getAdapter().getItemCount());
    }

    @Test
    public void toDoUtilSumsNumericCountsOnly() throws Exception {
        login();
        // Only counts that parse as numbers are added: 3 from a and 4 from C's child give 7, while
        // "x", the empty string and group B with no children add nothing.
        serverState("{\"todo\":[{\"menuName\":\"A\",\"menuNum\":\"1\",\"children\":[{\"menuName\":\"a\",\"todoNum\":\"3\"},"
                + "{\"menuName\":\"b\",\"todoNum\":\"x\"},{\"menuName\":\"c\",\"todoNum\":\"\"}]},"
                + "{\"menuName\":\"B\",\"menuNum\":\"2\"},{\"menuName\":\"C\",\"menuNum\":\"3\",\"children\":[{\"todoNum\":\"4\"}]}]}");
        // -1 marks that the callback has not run yet, since a real sum is never below zero.
        final int[] sum = {-1};
        ToDoUtil.getUserToDoNum(n -> sum[0] = n);
        waitFor(() -> sum[0] >= 0);
        assertEquals(7, sum[0]);
    }
}
