/*
 * Makes a real uncaught Java exception produce one xcrash tombstone, then runs
 * YuCrashApplication.onCreate again as a next start. It checks that the tombstone is posted to the
 * stub server's t0002 store as a ^-separated record and that the file is deleted. When the gateway
 * path is unreachable, the file must stay until a later start succeeds. setUp starts the shared
 * stub server, reloads the config, installs crash capture and clears old tombstones. tearDown puts
 * the gateway path back.
 */
package fox.crash.java.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import fox.core.preference.ConfigPreference;
import fox.testing.RecordingCallback;
import fox.testing.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import xcrash.TombstoneManager;
import xcrash.TombstoneParser;

/**
 * Crash capture (xcrash) and the upload of Java tombstones to the gateway's log/log-collector/t0002 at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class YuCrashApplicationTest {

    private String base;

    @Before
    public void setUp() throws Exception {
        base = StubServer.start();
        // the app read its settings before the server was started
        ConfigPreference.getInstance().refresh();
        // Crash capture must be installed before crash() runs, or no tombstone is written.
        new YuCrashApplication().onCreate(RuntimeEnvironment.getApplication());
        // Clearing earlier tombstones keeps the single-file check in crash() valid.
        TombstoneManager.clearJavaTombstones();
    }

    @After
    public void tearDown() {
        // Undoes the down/ path that the second test sets, so later tests reach the gateway.
        System.setProperty("config.statics", base + "yump-mgw/");
        ConfigPreference.getInstance().refresh();
    }

    private static File crash(String marker) throws Exception {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(marker);
        });
        thread.start();
        // The uncaught-exception handler runs on the dying thread, so join returns after the
        // tombstone is written.
        thread.join();
        File[] files = TombstoneManager.getJavaTombstones();
        assertEquals(1, files.length);
        return files[0];
    }

    private String record(String marker) throws Exception {
        JsonArray got = JsonParser.parseReader(new InputStreamReader(
                new URL(base + "stub/transfer/store?name=gateway_events_t0002").openStream(), StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement record : got) {
            // Records are matched by marker because the store may hold posts from other tests;
            // null means not posted yet.
            if (record.getAsString().contains(marker)) {
                return record.getAsString();
            }
        }
        return null;
    }

    /** The next start: the module's onCreate, then the main looper going idle. */
    private static void restart() throws Exception {
        new YuCrashApplication().onCreate(RuntimeEnvironment.getApplication());
        // a message to run, so the main looper goes idle afterwards
        new Handler(Looper.getMainLooper()).post(() -> {
        });
        RecordingCallback.idle(10);
    }

    @Test
    public void aJavaCrashIsPostedAtTheNextStartWithItsTime() throws Exception {
        File tombstone = crash("crash-marker-1");
        // The tombstone's "Crash time" is parsed to epoch milliseconds, for example
        // 2024-01-01T00:00:00.000 in local time, and the decimal string is the expected field 10.
        String time = String.valueOf(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                .parse(TombstoneParser.parse(tombstone).get("Crash time")).getTime());

        restart();
        long end = System.currentTimeMillis() + 20000;
        // The test waits for both the post and the deletion, with a 20-second limit.
        while (record("crash-marker-1") == null || tombstone.exists()) {
            assertTrue("crash not posted", System.currentTimeMillis() < end);
            RecordingCallback.idle(50);
        }
        // The -1 limit keeps trailing empty fields, so the count is 15 even when the last fields
        // are empty.
        String[] fields = record("crash-marker-1").split("\\^", -1);
        assertEquals(15, fields.length);
        assertEquals("10", fields[0]);
        assertEquals(time, fields[10]);
        // The exception line is followed directly by @@@@@ in field 13.
        assertTrue(fields[13].contains("java.lang.IllegalStateException: crash-marker-1@@@@@"));
    }

    @Test
    public void aTombstoneIsKeptWhenTheUploadFails() throws Exception {
        File tombstone = crash("crash-marker-2");
        // Points the gateway at a path under which the upload fails.
        System.setProperty("config.statics", base + "down/");
        ConfigPreference.getInstance().refresh();
        restart();
        RecordingCallback.idle(1500);
        RecordingCallback.idle(10);
        // After the failed upload the file is still there.
        assertTrue(tombstone.exists());

        System.setProperty("config.statics", base + "yump-mgw/");
        ConfigPreference.getInstance().refresh();
        // With the gateway back, the next start posts the kept tombstone and deletes it.
        restart();
        long end = System.currentTimeMillis() + 20000;
        while (tombstone.exists()) {
            assertTrue("tombstone not posted", System.currentTimeMillis() < end);
            RecordingCallback.idle(50);
        }
        assertTrue(record("crash-marker-2") != null);
    }
}
