package cn.com.torlario.yuoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import cn.com.torlario.yuoa.login.LoginActivity;
import cn.com.torlario.yuoa.utils.AppUpdateUtil;
import fox.core.preference.ConfigPreference;
import fox.core.protocol.PrivacyServiceProtocolDialog;
import fox.testing.StubServer;

/**
 * The launcher's path: engine boot, consent already given, update check with nothing new or an optional web package,
 * then the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start();
    }

    @Test
    public void withNoUpdateOrAnOptionalWebPackageTheSplashGoesOnToLogin() throws Exception {
        goesOnToLogin("{\"release\":null,\"packages\":[]}");
        // an optional web package is downloaded on the way, its progress dialog closed
        goesOnToLogin("{\"package\":{\"moduleNm\":\"oa-app\",\"offId\":2,\"upgradeFlag\":\"2\",\"files\":{\"index.html\":\"v2\"}}}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        gateway("{\"packages\":[]}");
    }

    private void goesOnToLogin(String gatewayState) throws Exception {
        gateway(gatewayState);
        PrivacyServiceProtocolDialog.saveAgreeState(RuntimeEnvironment.getApplication(), true);
        // the app talks to this sandbox's server (another sandbox in the same JVM may have pointed it at its own)
        System.setProperty("config.address_gateway", base + "yump-mgw/");
        ConfigPreference.getInstance().init();
        // an update check started by an earlier test's screen in this sandbox never got its answer: it still counts as running
        AppUpdateUtil.INSTANCE.cancel();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = null;
        long end = System.currentTimeMillis() + 20000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull("no screen after the splash", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private static void gateway(String state) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "stub/gateway/state").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(state.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }
}
