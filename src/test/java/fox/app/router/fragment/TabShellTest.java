/*
 * Adds TabFragmentContainer to a plain FragmentActivity and checks, by fragment tag, which tab is
 * showing at start, after a tap on the second tab's view, and after the page in that tab calls the
 * Router module's selectTab through the JavaScript bridge.
 */
package fox.app.router.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import fox.core.view.XapiCall;
import fox.core.view.YuWebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The tab shell of fox.app (TabFragmentContainer with its four tabs, two of them web pages): a tap on a tab and the
 * Router module's selectTab from a page switch the visible tab.
 */
@RunWith(RobolectricTestRunner.class)
public class TabShellTest {

    /**
     * A tab counts as showing only if it is added and not hidden, so a tab that was merely hidden
     * when switched away fails.
     */
    private static boolean visible(FragmentManager fm, String tag) {
        Fragment f = fm.findFragmentByTag(tag);
        return f != null && f.isAdded() && !f.isHidden();
    }

    @Test
    public void tabsByTapAndByRouterModule() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(android.R.id.custom);
        activity.setContentView(root);
        FragmentManager fm = activity.getSupportFragmentManager();
        // commitNow adds the container synchronously; the looper is then advanced 200 ms so work
        // it posts has run before the first check.
        fm.beginTransaction().add(android.R.id.custom, new TabFragmentContainer(), "tabs").commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(visible(fm, "MAIN_FRAGMENT"));
        assertFalse(visible(fm, "ASSISTANT_FRAGMENT"));

        activity.findViewById(fox.app.R.id.tv_second_pager).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(fm, "ASSISTANT_FRAGMENT"));
        assertFalse(visible(fm, "MAIN_FRAGMENT"));

        // the page in the second tab selects the "mine" tab through the Router module
        YuWebView page = (YuWebView) fm.findFragmentByTag("ASSISTANT_FRAGMENT").getView();
        android.webkit.WebView sys = (android.webkit.WebView) page.getView();
        // The bridge object the system WebView exposes to pages; calling it directly does what a
        // page's script call does.
        XapiCall bridge = (XapiCall) shadowOf(sys).getJavascriptInterface("__FOX_NATIVE_CALL__");
        // Index 3 is the fourth tab, MINE_FRAGMENT; the reply has the form
        // window.__FOX_NATIVE_EVAL__(callbackId, status, message, payload).
        bridge.call("Router", "selectTab", "{\"index\":3}", "t1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.__FOX_NATIVE_EVAL__('t1','0','OK','')", shadowOf(sys).getLastEvaluatedJavascript());
        assertTrue(visible(fm, "MINE_FRAGMENT"));
        assertFalse(visible(fm, "ASSISTANT_FRAGMENT"));
    }
}
