/*
 * Drives HomeActivity with StubServer running. It checks the tab shown first, switching to the
 * to-do tab, and the community tab, which starts MyWebActivity while the current fragment and
 * selected tab stay the same. It also checks the to-do badge set through BottomTabBar and the
 * two-step BACK exit. After each click the test idles the main looper so the queued work runs
 * before the asserts.
 */
package cn.com.torlario.yuoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.torlario.yuoa.applet.AppletFragment;
import cn.com.torlario.yuoa.todo.ToDoFragmnet;
import cn.com.torlario.yuoa.view.BottomTabBar;

import fox.testing.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The home shell: the bottom tab bar switches the tab fragments (tab 2 opens the community page instead), the to-do
 * badge, and BACK twice leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void tabsSwitchFragmentsCommunityOpensAPageAndBackTwiceExits() throws Exception {
        // The server is started first so it is up when Home is created.
        StubServer.start();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets the work Home posted during setup run before the first fragment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // switchTab(1) at start fires the listener, so the app grid is shown
        assertTrue(home.getCurrentFragment() instanceof AppletFragment);
        assertTrue(home.findViewById(R.id.tab_applet).isSelected());

        home.findViewById(R.id.tab_todo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getCurrentFragment() instanceof ToDoFragmnet);
        // Being current is not enough; the to-do fragment must also be visible.
        assertFalse(home.getCurrentFragment().isHidden());

        Intent started;
        // Empties the queue of started activities, so the next one read can only come from the
        // community click.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // drop what Home opened on its own (notices, permission screen)
        }
        home.findViewById(R.id.tab_community).performClick();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyWebActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(home.getCurrentFragment() instanceof ToDoFragmnet);
        assertTrue(home.findViewById(R.id.tab_todo).isSelected());

        BottomTabBar bar = home.findViewById(R.id.bottomTabBar);
        TextView badge = home.findViewById(R.id.tab_todo_badge);
        // A count of 7 shows the number itself; a count of 0 hides the badge entirely instead of
        // showing 0.
        bar.setUnReadToDoCount(7);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("7", badge.getText().toString());
        bar.setUnReadToDoCount(0);
        assertEquals(View.GONE, badge.getVisibility());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first BACK only shows the warning toast and keeps the activity open; the second,
        // sent right after, finishes it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
