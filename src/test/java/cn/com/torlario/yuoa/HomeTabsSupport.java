package cn.com.torlario.yuoa;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.utils.ItServiceUtil;

import fox.testing.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared steps of the home-tab tests: log a user in at the OA stand-in (the request LoginHelper.toLogin sends),
 * choose the server's home documents (todo, apps, adv) and wait for answers while the main looper runs.
 */
public final class HomeTabsSupport {

    private HomeTabsSupport() {
    }

    /** Logs "zhangsan" in and caches the answer as LoginHelper does; returns the server's base URL. */
    public static String login() throws Exception {
        String base = StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        final String[] result = new String[2];
        Map<String, Object> map = new HashMap<>();
        map.put("loginname", "zhangsan");
        map.put("password", "123456");
        map.put("passwordtype", "0");
        ItServiceUtil.INSTANCE.postLogin("/main/torlarioLogin", map, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onSucceed(String onResponse) {
                result[0] = onResponse;
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                result[1] = errMsg;
            }
        });
        waitFor(() -> result[0] != null || result[1] != null);
        assertNull(result[1]);
        LoginUserInfo.loginName = "zhangsan";
        LoginUserInfo.cacheUserLoginInfo(context, result[0]);
        return base;
    }

    /** Replaces server documents, e.g. {"todo": [...]}; a null value restores the shipped one. */
    public static void serverState(String json) throws Exception {
        request("stub/home/state", json);
    }

    /** What the server stored: {"apps": [...], "ques_filled": [...]}. */
    public static String serverRecords() throws Exception {
        return request("stub/home/records", null);
    }

    /** Asks the stand-in server (POST with a JSON body, GET without). */
    public static String request(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start() + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (fails after 10 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Drops the activities started so far. */
    public static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drain
        }
    }

    /** The next started activity of that class, skipping others (null if none). */
    public static Intent nextStarted(Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
