package cn.com.torlario.yuoa;

import static org.junit.Assert.assertEquals;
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
 * The launcher's path: engine boot, consent already given, update check with nothing new, then the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start();
    }

    @Test
    public void withNoUpdateTheSplashGoesOnToLogin() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "stub/gateway/state").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"release\":null,\"packages\":[]}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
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
}
