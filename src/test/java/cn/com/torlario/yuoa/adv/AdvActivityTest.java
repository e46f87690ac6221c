/*
 * Covers what HomeActivity opens on entry: a pager of notices that ends in a button to the first
 * questionnaire, a questionnaire opened at once when there are no notices, and a saved push page
 * opened when neither exists or when Home resumes. Before each test it logs in, resets the
 * server's filled-questionnaire record, and clears saved push data, AdvUtil's static lists and the
 * queue of started activities. After each test it restores the server's default documents. Results
 * are read from started intents and from the records the server stored.
 */
package cn.com.torlario.yuoa.adv;

import static cn.com.torlario.yuoa.HomeTabsSupport.clearStarted;
import static cn.com.torlario.yuoa.HomeTabsSupport.login;
import static cn.com.torlario.yuoa.HomeTabsSupport.nextStarted;
import static cn.com.torlario.yuoa.HomeTabsSupport.serverRecords;
import static cn.com.torlario.yuoa.HomeTabsSupport.serverState;
import static cn.com.torlario.yuoa.HomeTabsSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.com.torlario.yuoa.HomeActivity;
import cn.com.torlario.yuoa.MyWebActivity;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.utils.GtPushUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Notices and questionnaires on entering Home, and the pending push page opened when there are none. */
@RunWith(RobolectricTestRunner.class)
public class AdvActivityTest {

    private static final String QUES = "{\"ID\":\"Q9\",\"QUESTITLE\":\"满意度调查\",\"QUESURL\":\"ques/index.html?id=Q9\",\"ROW_NUM\":1}";
    /**
     * Two notices in ROW_NUM order, so the pager holds two pages and two indicator children.
     */
    private static final String NOTICES = "[{\"ID\":\"N1\",\"QUESTITLE\":\"公告一\",\"FILEPATH\":\"/applet/A01.png\",\"ROW_NUM\":1},"
            + "{\"ID\":\"N2\",\"QUESTITLE\":\"公告二\",\"FILEPATH\":\"/applet/A02.png\",\"ROW_NUM\":2}]";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        login();
        // A null value restores the server's default document for filled questionnaires.
        serverState("{\"ques_filled\":null}");
        GtPushUtil.clearPushMsg(context);
        // a new process: the static lists start empty
        AdvUtil.clear();
        clearStarted();
    }

    private void enterHome() throws Exception {
        // The sleep and idle give Home's requests time to answer and their callbacks time to run
        // on the main looper.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Other tests meet the shipped server documents. */
    @After
    public void tearDown() throws Exception {
        serverState("{\"adv\":null,\"ques_filled\":null}");
    }

    @Test
    public void noticesPagerLastButtonSavesAndOpensFirstQuestionnaire() throws Exception {
        serverState("{\"adv\":{\"notice\":" + NOTICES + ",\"ques\":[" + QUES + "]}}");
        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent[] adv = new Intent[1];
        // Home starts AdvActivity only after its request returns; waitFor keeps the looper running
        // until then.
        waitFor(() -> (adv[0] = nextStarted(AdvActivity.class)) != null);

        AdvActivity activity = Robolectric.buildActivity(AdvActivity.class, adv[0]).setup().get();
        ViewPager pager = activity.findViewById(R.id.ad_view_pager);
        View button = activity.findViewById(R.id.adv_btn);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.ll_container)).getChildCount());
        // On the first page the button is hidden and BACK leaves the activity open.
        assertEquals(View.GONE, button.getVisibility());
        activity.onBackPressed();
        assertTrue(!activity.isFinishing());

        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, button.getVisibility());
        clearStarted();
        // One click closes the notices, starts MyWebActivity at the questionnaire URL and sends
        // both notice ids to the server as filled.
        button.performClick();
        assertTrue(activity.isFinishing());
        Intent web = nextStarted(MyWebActivity.class);
        assertTrue(web.getStringExtra("startUrl"), web.getStringExtra("startUrl").endsWith("ques/index.html?id=Q9"));
        waitFor(() -> {
            try {
                // The stored record is matched exactly as the server formats it, spaces included.
                return serverRecords().contains("\"ques_filled\": [\"N1\", \"N2\"]");
            } catch (Exception e) {
                return false;
            }
        });

        // read notices are not offered again; the questionnaire still is
        clearStarted();
        enterHome();
        // A condition that is already true makes waitFor idle the looper just once.
        waitFor(() -> true);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Only AdvActivity is checked: notices already filled are not shown again.
        assertNull(nextStarted(AdvActivity.class));
    }

    @Test
    public void questionnaireWithoutNoticesOpensAtOnceAndPushWaitsForResume() throws Exception {
        serverState("{\"adv\":{\"notice\":[],\"ques\":[" + QUES + "]}}");
        // The saved push page has to wait, because the questionnaire opens first.
        GtPushUtil.savePushMsg(context, "https://push.example/page?id=1");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        Intent[] web = new Intent[1];
        waitFor(() -> (web[0] = nextStarted(MyWebActivity.class)) != null);
        assertTrue(web[0].getStringExtra("startUrl"), web[0].getStringExtra("startUrl").endsWith("ques/index.html?id=Q9"));
        // Neither the notices screen nor a second web page has started yet.
        assertNull(nextStarted(AdvActivity.class));
        assertNull(nextStarted(MyWebActivity.class));

        // back from the questionnaire: the pending push page opens
        home.pause().resume();
        assertEquals("https://push.example/page?id=1", nextStarted(MyWebActivity.class).getStringExtra("startUrl"));

        // leaving Home drops a push page that is still pending
        GtPushUtil.savePushMsg(context, "https://push.example/page?id=3");
        // Destroying Home discards the push page saved just before, so the next entry opens
        // nothing.
        home.pause().stop().destroy();
        // nor is the questionnaire the server no longer lists opened again
        serverState("{\"adv\":null}");
        clearStarted();
        enterHome();
        assertNull(nextStarted(MyWebActivity.class));
    }

    @Test
    public void neitherOpensPendingPushPageOnce() throws Exception {
        // With no adv data the saved push page opens at once, and only once: a second entry starts
        // no web page.
        serverState("{\"adv\":null}");
        GtPushUtil.savePushMsg(context, "https://push.example/page?id=2");
        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent[] web = new Intent[1];
        waitFor(() -> (web[0] = nextStarted(MyWebActivity.class)) != null);
        assertEquals("https://push.example/page?id=2", web[0].getStringExtra("startUrl"));

        clearStarted();
        enterHome();
        assertNull(nextStarted(MyWebActivity.class));
    }

    @Test
    public void failedRequestCountsAsNoNotices() throws Exception {
        // An unusable key makes the adv request fail.
        cn.com.torlario.yuoa.login.LoginUserInfo.torlarioEnceyKey = "notakey1";
        final java.util.List<?>[] got = new java.util.List<?>[1];
        // The callback still runs with an empty list; notices ends up empty while ques stays
        // non-null.
        AdvUtil.getAdvData(list -> got[0] = list);
        waitFor(() -> got[0] != null);
        assertTrue(got[0].isEmpty());
        assertTrue(AdvUtil.notices.isEmpty());
        assertNotNull(AdvUtil.ques);
    }
}
