/*
 * Switching the bottom bar to index 2 is expected to start MyWebActivity with showLoading set and
 * a URL whose actorno value decrypts to the user number and a timestamp. Home meanwhile keeps
 * showing its first tab.
 */
package cn.com.torlario.yuoa.community;

import static cn.com.torlario.yuoa.HomeTabsSupport.clearStarted;
import static cn.com.torlario.yuoa.HomeTabsSupport.login;
import static cn.com.torlario.yuoa.HomeTabsSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import cn.com.torlario.yuoa.HomeActivity;
import cn.com.torlario.yuoa.MyWebActivity;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.applet.AppletFragment;
import cn.com.torlario.yuoa.utils.DESUtil;
import cn.com.torlario.yuoa.view.BottomTabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tab 2 opens the community site with the user's encrypted actor number; the shown tab stays. */
@RunWith(RobolectricTestRunner.class)
public class CommunityFragmentTest {

    @Test
    public void communityTabOpensSiteWithActorNumber() throws Exception {
        login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        clearStarted();
        // Taken before the switch, so the timestamp inside the URL must be at least this value.
        long before = System.currentTimeMillis();
        ((BottomTabBar) home.findViewById(R.id.bottomTabBar)).switchTab(2);

        Intent web = nextStarted(MyWebActivity.class);
        assertNotNull(web);
        String url = web.getStringExtra("startUrl");
        String prefix = "https://toolstore.example/ytmpMobile/#/?actorno=";
        assertTrue(url, url.startsWith(prefix));
        assertTrue(web.getBooleanExtra("showLoading", false));
        // The decrypted text is "userNo,millis": element 0 is compared with the signed-in user,
        // and element 1 with the time taken above.
        String[] actor = DESUtil.decrypt(url.substring(prefix.length()), "ENCRYPTION_KEY_PLACEHOLDER").split(",");
        assertEquals("U0001", actor[0]);
        assertTrue(Long.parseLong(actor[1]) >= before);
        // The tab only launches a page; the current fragment remains AppletFragment.
        assertTrue(home.getCurrentFragment() instanceof AppletFragment);
    }
}
