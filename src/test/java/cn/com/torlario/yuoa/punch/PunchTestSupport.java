package cn.com.torlario.yuoa.punch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.torlario.yuoa.HomeTabsSupport;
import cn.com.torlario.yuoa.utils.ItServiceUtil;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Shared steps of the punch tests: log "zhangsan" in at the OA stand-in (the request LoginHelper.toLogin sends),
 * set or read the punch server's documents, wait while the main looper runs.
 */
final class PunchTestSupport {

    private PunchTestSupport() {
    }

    static void login() throws Exception {
        ItServiceUtil.INSTANCE.initOkHttp(RuntimeEnvironment.getApplication());
        HomeTabsSupport.login();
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
        return HomeTabsSupport.request(path, body);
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
