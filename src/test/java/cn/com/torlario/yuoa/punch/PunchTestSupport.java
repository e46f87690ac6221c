package cn.com.torlario.yuoa.punch;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.utils.ItServiceUtil;

import fox.testing.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the punch tests: log "zhangsan" in at the OA stand-in (the request LoginHelper.toLogin sends),
 * set or read the punch server's documents, wait while the main looper runs.
 */
final class PunchTestSupport {

    private PunchTestSupport() {
    }

    static void login() throws Exception {
        StubServer.start();
        ItServiceUtil.INSTANCE.initOkHttp(RuntimeEnvironment.getApplication());
        Map<String, Object> params = new HashMap<>();
        params.put("loginname", "zhangsan");
        params.put("password", "123456");
        params.put("passwordtype", "0");
        final String[] result = new String[2];
        ItServiceUtil.INSTANCE.postLogin("/main/torlarioLogin", params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onSucceed(String onResponse) {
                result[0] = onResponse;
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                result[1] = errMsg;
            }
        });
        waitUntil(() -> result[0] != null || result[1] != null);
        assertNull(result[1]);
        LoginUserInfo.loginName = "zhangsan";
        LoginUserInfo.cacheUserLoginInfo(RuntimeEnvironment.getApplication(), result[0]);
    }

    /** Replaces punch server documents (addresses, config, punches, faces); null restores the shipped one. */
    static void serverState(String json) throws Exception {
        http("stub/punch/state", json);
    }

    /** What the server stored: {"punches": [...], "faces": {...}}. */
    static String serverRecords() throws Exception {
        return http("stub/punch/records", null);
    }

    private static String http(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start() + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
