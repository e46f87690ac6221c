/*
 * Checks the fourth home tab and the layout it shares. The first test signs in, switches the
 * bottom bar to index 3 and finds the YuWebView inside webViewFl. It then compares the page's last
 * loaded URL and counts WebView reloads across pause and resume, with the static
 * UserPlugin.changeUserAvatar flag off and then on. The second test hosts the framework's own
 * MineFragment in a bare FragmentActivity to confirm that the inflated layout also holds that
 * fragment's entries.
 */
package cn.com.torlario.yuoa.common;

import static cn.com.torlario.yuoa.HomeTabsSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import cn.com.torlario.yuoa.HomeActivity;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.plugin.UserPlugin;
import cn.com.torlario.yuoa.utils.WebPageUtil;
import cn.com.torlario.yuoa.view.BottomTabBar;

import fox.core.file.FileAccessor;
import fox.core.view.YuWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Mine tab: the local H5 page in a YuWebView, reloaded after an avatar change; its layout is shared. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void mineTabLoadsLocalPageAndReloadsAfterAvatarChange() throws Exception {
        login();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ((BottomTabBar) home.findViewById(R.id.bottomTabBar)).switchTab(3);
        // Runs the tab switch's fragment transaction before the current fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getCurrentFragment() instanceof MineFragment);
        ViewGroup container = home.getCurrentFragment().getView().findViewById(R.id.webViewFl);
        // The page is the container's first child; getView gives the underlying WebView, whose
        // shadow records loads and reloads.
        YuWebView page = (YuWebView) container.getChildAt(0);
        android.webkit.WebView web = (android.webkit.WebView) page.getView();
        String expected = "file:///" + FileAccessor.getInstance()
                .convert2AbsFullPath(WebPageUtil.getWWW_Path() + "customPageIndex.html?setCustomPage=mine");
        assertEquals(expected, shadowOf(web).getLastLoadedUrl());

        // Baseline count: a plain pause and resume must not add to it.
        int reloads = shadowOf(web).getReloadInvocations();
        controller.pause().resume();
        assertEquals(reloads, shadowOf(web).getReloadInvocations());
        UserPlugin.changeUserAvatar = true;
        controller.pause().resume();
        // Exactly one more reload, and the flag is reset so that a later resume does not reload
        // again.
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        assertFalse(UserPlugin.changeUserAvatar);
    }

    @Test
    public void sharedLayoutServesTheFrameworkMinePageToo() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fox.app.router.fragment.MineFragment mine = new fox.app.router.fragment.MineFragment();
        // commitNow attaches the fragment synchronously, so getView is ready on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        View entry = mine.getView().findViewById(fox.app.R.id.tv_account_preview);
        assertNotNull(entry);
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertNotNull(mine.getView().findViewById(fox.app.R.id.tv_test_statusbar));
        // the empty web container lets taps through to the entries below it
        assertFalse(mine.getView().findViewById(R.id.webViewFl).isClickable());
    }
}
