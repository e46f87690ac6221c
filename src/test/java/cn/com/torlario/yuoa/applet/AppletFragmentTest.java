/*
 * Drives the home screen's first tab in Robolectric. setUp signs in, resets the server's app
 * document and the static menu lists, builds HomeActivity and waits until its grid holds five
 * entries. Tests read labels and click rows only after forcing a layout, because view holders
 * exist only for rows that have been laid out. The editor is reached through the fragment's right
 * button. openEditor then pauses and stops Home, so a later restart and resume replays the return
 * from the editor: the grid shows the saved order after a save and stays unchanged after a cancel.
 */
package cn.com.torlario.yuoa.applet;

import static cn.com.torlario.yuoa.HomeTabsSupport.clearStarted;
import static cn.com.torlario.yuoa.HomeTabsSupport.login;
import static cn.com.torlario.yuoa.HomeTabsSupport.nextStarted;
import static cn.com.torlario.yuoa.HomeTabsSupport.serverRecords;
import static cn.com.torlario.yuoa.HomeTabsSupport.serverState;
import static cn.com.torlario.yuoa.HomeTabsSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torlario.yuoa.HomeActivity;
import cn.com.torlario.yuoa.MyWebActivity;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.applet.adapter.MenuEditTopAdapter;
import cn.com.torlario.yuoa.applet.bean.SubMenuBean;
import cn.com.torlario.yuoa.applet.listener.ItemDragHelperCallback;
import cn.com.torlario.yuoa.applet.util.AppletMeunDataUtil;
import cn.com.torlario.yuoa.punch.PunchCardActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The app grid (tab 1, shown at start) and its editor against the OA stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppletFragmentTest {

    /**
     * Home stays alive for the whole test, so openEditor can stop it and the edit tests can
     * restart it afterwards.
     */
    private ActivityController<HomeActivity> homeController;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        login();
        // tearDown writes the same document, so each test starts from the server state that the
        // asserted five-entry list comes from.
        serverState("{\"apps\":null}");
        // AppletMeunDataUtil holds the menu lists statically; emptying both keeps lists left by an
        // earlier test from feeding the grid or the editor.
        AppletMeunDataUtil.setSubMenuList1(new ArrayList<>());
        AppletMeunDataUtil.setSubMenuList2(new ArrayList<>());
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        // Assumes that after setup the current fragment is AppletFragment, the tab shown at start.
        grid = ((AppletFragment) homeController.get().getCurrentFragment()).getView().findViewById(R.id.m_recycleview);
        // The list fills after setup returns, so the test polls for five entries instead of
        // reading the adapter at once.
        waitFor(() -> grid.getAdapter().getItemCount() == 5);
    }

    /**
     * RecyclerView creates holders only for rows it has laid out, and
     * findViewHolderForAdapterPosition returns null before that. A fixed 1080-pixel width and up
     * to 4000 pixels of height leave room for every row; for example, five entries in four columns
     * make two rows.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    /**
     * Lays the list out, then reads each row's tv_single label in adapter order; a row beyond the
     * measured height would have no holder and fail here.
     */
    private static List<String> names(RecyclerView list) {
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_single))
                    .getText().toString());
        }
        return names;
    }

    private AppletEditActivity openEditor() {
        // Drops earlier starts so that nextStarted returns the editor's intent, not one left over
        // from setup.
        clearStarted();
        ((AppletFragment) homeController.get().getCurrentFragment()).getView().findViewById(R.id.btn_right).performClick();
        Intent intent = nextStarted(AppletEditActivity.class);
        assertNotNull(intent);
        // Pausing and stopping Home matches it going behind the editor, so the later restart and
        // resume in the tests run its return path.
        homeController.pause().stop();
        // Robolectric records the start without launching it, so the editor is built from the
        // captured intent.
        return Robolectric.buildActivity(AppletEditActivity.class, intent).setup().get();
    }

    /** Other tests meet the shipped server documents. */
    @After
    public void tearDown() throws Exception {
        serverState("{\"apps\":null}");
    }

    @Test
    public void gridOpensPunchPageAndWebPages() throws Exception {
        // Four columns per row.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("[考勤打卡, 通讯录, 公告, 会议室, 日程]", names(grid).toString());
        clearStarted();
        // Position 0 is the punch entry in the asserted order.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNotNull(nextStarted(PunchCardActivity.class));

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The URL serves as the assertion message, so a failure shows what was actually sent.
        Intent web = nextStarted(MyWebActivity.class);
        assertTrue(web.getStringExtra("startUrl"), web.getStringExtra("startUrl").endsWith("customPageIndex.html?setCustomPage=addressBook"));
    }

    @Test
    public void editorSavesOrderAndGridShowsIt() throws Exception {
        AppletEditActivity editor = openEditor();
        RecyclerView top = editor.findViewById(R.id.recyle_top);
        RecyclerView bottom = editor.findViewById(R.id.recyle_bottom);
        assertEquals("[考勤打卡, 通讯录, 公告, 会议室, 日程]", names(top).toString());
        assertEquals("[用车, 工资条]", names(bottom).toString());

        // drag 公告 above 考勤打卡, then remove 会议室 and add 工资条
        ItemDragHelperCallback drag = new ItemDragHelperCallback((MenuEditTopAdapter) top.getAdapter());
        // Each onMove shifts the dragged row one place up: 2 to 1, then 1 to 0, carries 公告 from
        // third place to the top, giving [公告, 考勤打卡, 通讯录, 会议室, 日程].
        drag.onMove(top, top.findViewHolderForAdapterPosition(2), top.findViewHolderForAdapterPosition(1));
        drag.onMove(top, top.findViewHolderForAdapterPosition(1), top.findViewHolderForAdapterPosition(0));
        drag.clearView(top, top.findViewHolderForAdapterPosition(0));
        // Positions have changed, so the holders are refreshed before clicking; position 3 now
        // holds 会议室, and its img_top moves it to the bottom list.
        layout(top);
        top.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img_top).performClick();
        layout(bottom);
        // Position 1 of the bottom list still holds 工资条, so this click moves it to the end of the
        // top list.
        bottom.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_top).performClick();
        assertEquals("[公告, 考勤打卡, 通讯录, 日程, 工资条]", names(top).toString());
        assertEquals("[用车, 会议室]", names(bottom).toString());

        // head_bar_right saves; the editor finishes only after the save, which is why the test
        // waits for isFinishing.
        editor.findViewById(R.id.head_bar_right).performClick();
        waitFor(editor::isFinishing);
        // The loop checks the two changed apps by menuNum. The expected numbers fit counting
        // orderNum from 1 down the top list and on through the bottom one: the fifth shown entry
        // gets 5, and with five shown, the second hidden entry gets 7.
        JSONArray apps = new JSONObject(serverRecords()).getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if ("A07".equals(app.getString("menuNum"))) {
                assertEquals("1", app.getString("isShow"));
                assertEquals("5", app.getString("orderNum"));
            } else if ("A04".equals(app.getString("menuNum"))) {
                assertEquals("0", app.getString("isShow"));
                assertEquals("7", app.getString("orderNum"));
            }
        }

        // Restarting Home replays the return from the editor; the wait lasts until the fragment
        // has cleared dataHasChanged and redrawn with 公告 first.
        homeController.restart().resume();
        waitFor(() -> !AppletFragment.dataHasChanged && names(grid).get(0).equals("公告"));
        assertEquals("[公告, 考勤打卡, 通讯录, 日程, 工资条]", names(grid).toString());
    }

    @Test
    public void cancelLeavesGridAndCacheAsTheyWere() throws Exception {
        // A copy taken before editing, used to compare the static list after cancel.
        List<SubMenuBean> cached = new ArrayList<>(AppletMeunDataUtil.getSubMenuList1());
        AppletEditActivity editor = openEditor();
        RecyclerView top = editor.findViewById(R.id.recyle_top);
        layout(top);
        // Moving row 0 to 1 and removing the row at position 4 leaves four entries in the editor,
        // which cancel must then discard.
        new ItemDragHelperCallback((MenuEditTopAdapter) top.getAdapter())
                .onMove(top, top.findViewHolderForAdapterPosition(0), top.findViewHolderForAdapterPosition(1));
        top.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.img_top).performClick();
        assertEquals(4, top.getAdapter().getItemCount());

        // head_bar_left cancels: the editor finishes at once, the flag stays false and the static
        // list keeps its earlier content.
        editor.findViewById(R.id.head_bar_left).performClick();
        assertTrue(editor.isFinishing());
        assertFalse(AppletFragment.dataHasChanged);
        assertEquals(cached, AppletMeunDataUtil.getSubMenuList1());
        homeController.restart().resume();
        // Runs what resume posted before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[考勤打卡, 通讯录, 公告, 会议室, 日程]", names(grid).toString());
        JSONArray apps = new JSONObject(serverRecords()).getJSONArray("apps");
        // The first record's orderNum is still 1, so cancel sent no new order to the server.
        assertEquals("1", apps.getJSONObject(0).getString("orderNum"));
    }
}
