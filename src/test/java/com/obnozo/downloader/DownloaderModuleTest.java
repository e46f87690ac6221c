/*
 * Exercises the download module through ModuleRouterManager.fileDownload against the local test
 * server started in setUp. call sends one action with its JSON parameter and returns the first
 * answer; create issues createDownload and returns the task's identify, which every later action
 * names. A stateChanged registration keeps its own RecordingCallback, so later state changes can
 * be awaited after start, pause or resume. The first test checks pause and a Range-based resume
 * down to the bytes on disk; the second pins the status code of each rejected call and of an HTTP
 * failure.
 */
package com.obnozo.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.interfaces.ModuleRouterManager;
import fox.testing.RecordingCallback;
import fox.testing.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The JS module "Downloader" (/obnozo_downloader/DownloadFileNative) against the stand-in server's files.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderModuleTest {

    /**
     * Server base URL, set by StubServer.start before each test.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = StubServer.start();
        // JS modules are called from a page, so an activity is on top
        Platform.getInstance().registerActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Takes only the first answer; one-shot actions give their status and payload there.
     */
    private static RecordingCallback.Call call(String action, String param) throws Exception {
        RecordingCallback callback = new RecordingCallback();
        ModuleRouterManager.fileDownload(action, param, callback);
        return callback.first();
    }

    private static JsonObject download(RecordingCallback.Call call) {
        // Payloads wrap the task under "download", from which state, identify, fileName and
        // totalSize are read.
        return JsonParser.parseString(call.payload).getAsJsonObject().getAsJsonObject("download");
    }

    private String create(String url, String options) throws Exception {
        RecordingCallback.Call created = call("createDownload", "{\"url\":\"" + url + "\",\"options\":" + options + "}");
        assertEquals(created.toString(), "0", created.status);
        // The whole call is the assert message, so a rejected create shows its status and text.
        return download(created).get("identify").getAsString();
    }

    /**
     * Content the server sends for size bytes: byte i is i mod 251, so byte 251 is 0 and byte 300
     * is 49.
     */
    private static byte[] expected(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i % 251);
        }
        return data;
    }

    @Test
    public void downloadPausesAndResumesWithRangeToCompletion() throws Exception {
        int size = 300000;
        // slow=1 keeps the transfer slow enough to pause midway; the _downloads filename puts the
        // file at docs/big.bin in the download directory, where the test reads it.
        String id = create(base + "files/transfer/big.bin?size=" + size + "&slow=1", "{\"filename\":\"_downloads/docs/big.bin\"}");
        RecordingCallback states = new RecordingCallback();
        // Registered before start so the completion answer is captured.
        ModuleRouterManager.fileDownload("stateChanged", "{\"identify\":\"" + id + "\"}", states);
        assertEquals("0", call("start", "{\"identify\":\"" + id + "\"}").status);

        File file = new File(FileAccessor.getInstance().getsDownloadFullPath(), "docs/big.bin");
        // Waits for at least 40000 bytes on disk so the pause lands mid-transfer.
        while (!file.exists() || file.length() < 40000) {
            RecordingCallback.idle(10);
        }
        RecordingCallback.Call paused = call("pause", "{\"identify\":\"" + id + "\"}");
        assertEquals("0", paused.status);
        // A paused task reports state 5.
        assertEquals(5, download(paused).get("state").getAsInt());
        // Two reads 300 ms apart with the same length show that no bytes arrive while paused.
        RecordingCallback.idle(300);
        long written = file.length();
        assertTrue("paused at " + written, written > 0 && written < size);
        RecordingCallback.idle(300);
        assertEquals(written, file.length());

        assertEquals("0", call("resume", "{\"identify\":\"" + id + "\"}").status);
        // Status "0" on the listener marks completion with state 4; totalSize is the byte count
        // with a "B" suffix.
        JsonObject done = download(states.await("0"));
        assertEquals(4, done.get("state").getAsInt());
        assertEquals(file.getAbsolutePath(), done.get("fileName").getAsString());
        assertEquals(size + "B", done.get("totalSize").getAsString());
        assertArrayEquals(expected(size), Files.readAllBytes(file.toPath()));

        // the resumed request asked only for the rest
        JsonArray ranges = JsonParser.parseReader(new InputStreamReader(
                new URL(base + "stub/transfer/store?name=transfer_ranges").openStream(), StandardCharsets.UTF_8)).getAsJsonArray();
        // The server logs each request's Range header under transfer_ranges; the last entry is the
        // resumed request's and starts at the length saved before the pause.
        String lastRange = ranges.get(ranges.size() - 1).getAsJsonObject().get("range").getAsString();
        assertEquals("bytes=" + written + "-", lastRange);
    }

    @Test
    public void wrongStateUnknownIdAndErrorCodes() throws Exception {
        String id = create(base + "files/transfer/small.bin?size=1000", "{\"filename\":\"_downloads/small.bin\"}");
        // A task that never started cannot pause (60013) or resume (60014).
        assertEquals("60013", call("pause", "{\"identify\":\"" + id + "\"}").status);
        assertEquals("60014", call("resume", "{\"identify\":\"" + id + "\"}").status);
        // 60010 for an identify with no task, 60002 for a missing identify or a missing url.
        assertEquals("60010", call("start", "{\"identify\":\"no-such-task\"}").status);
        assertEquals("60002", call("start", "{}").status);
        assertEquals("60002", call("createDownload", "{\"options\":{}}").status);
        // 60001 for a url with a non-HTTP scheme and also for an absolute filename.
        assertEquals("60001", call("createDownload", "{\"url\":\"ftp://x/y\"}").status);
        assertEquals("60001", call("createDownload", "{\"url\":\"" + base + "x\",\"options\":{\"filename\":\"/etc/passwd\"}}").status);

        RecordingCallback.Call abort = call("abort", "{\"identify\":\"" + id + "\"}");
        // abort answers state -1001 and drops the task, so a later start finds no such identify.
        assertEquals(-1001, download(abort).get("state").getAsInt());
        assertEquals("60010", call("start", "{\"identify\":\"" + id + "\"}").status);

        // an HTTP error after the retries is reported to the state listener
        String failing = create(base + "echo/status?code=404", "{\"filename\":\"_downloads/missing.bin\",\"retry\":1,\"retryInterval\":10}");
        RecordingCallback states = new RecordingCallback();
        ModuleRouterManager.fileDownload("stateChanged", "{\"identify\":\"" + failing + "\"}", states);
        assertEquals("0", call("start", "{\"identify\":\"" + failing + "\"}").status);
        // While the first start is running, a second start is refused with 60012.
        assertEquals("60012", call("start", "{\"identify\":\"" + failing + "\"}").status);
        // After the single retry the failure reaches the listener as 60011, with the HTTP code in
        // its message and state 6.
        RecordingCallback.Call error = states.await("60011");
        assertTrue(error.message, error.message.contains("404"));
        assertEquals(6, download(error).get("state").getAsInt());
    }
}
