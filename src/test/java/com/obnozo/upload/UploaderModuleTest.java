/*
 * Exercises the upload module through ModuleRouterManager.fileUpload against the local server's
 * multipart endpoint. A task is made with createUpload, given files with addFile and fields with
 * addData, watched with stateChanged and sent with start, and every action after create names the
 * task by its identify. The server echoes the fields and each file's name, type, size and MD5, and
 * that reply comes back inside the completion state so the test can check what arrived. The second
 * test pins the status code of each rejected call and of a server error after retries.
 */
package com.obnozo.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fox.core.Platform;
import fox.core.interfaces.ModuleRouterManager;
import fox.testing.RecordingCallback;
import fox.testing.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

/**
 * The JS module "Uploader" (/obnozo_upload/UploadFileNative) against the stand-in server's multipart endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class UploaderModuleTest {

    private String base;

    @Before
    public void setUp() throws Exception {
        base = StubServer.start();
        // JS modules are called from a page, so an activity is on top
        Platform.getInstance().registerActivity(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Takes only the first answer, which carries the status of one-shot actions.
     */
    private static RecordingCallback.Call call(String action, String param) throws Exception {
        RecordingCallback callback = new RecordingCallback();
        ModuleRouterManager.fileUpload(action, param, callback);
        return callback.first();
    }

    private String create(String url, String options) throws Exception {
        RecordingCallback.Call created = call("createUpload", "{\"url\":\"" + url + "\",\"options\":" + options + "}");
        assertEquals(created.toString(), "0", created.status);
        // The identify is read from the "upload" object in the payload.
        return JsonParser.parseString(created.payload).getAsJsonObject().getAsJsonObject("upload").get("identify").getAsString();
    }

    /**
     * Writes into the app's files directory so addFile gets a real absolute path.
     */
    private static File file(String name, byte[] content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    private static String md5(byte[] data) throws Exception {
        // %032x zero-pads to 32 hex digits, since BigInteger drops leading zero bytes of the
        // digest.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    @Test
    public void uploadsTwoFilesAndFieldsAndHandsBackTheReply() throws Exception {
        byte[] text = "第一份报告\n".getBytes(StandardCharsets.UTF_8);
        // Bytes of i*7 truncated to 8 bits, e.g. byte 37 is 259 mod 256 = 3; not text, so any body
        // alteration shows in the MD5.
        byte[] bin = new byte[70000];
        for (int i = 0; i < bin.length; i++) {
            bin[i] = (byte) (i * 7);
        }
        File a = file("report.txt", text);
        File b = file("scan.bin", bin);
        // data entries go as form fields (biz comes back under fields) and header entries as
        // request headers.
        String id = create(base + "upload/multipart", "{\"data\":{\"biz\":\"oa\"},\"header\":{\"token\":\"t1\"}}");
        // key names the part and mime its content type; the second file has no options and is
        // filed under its own name, scan.bin.
        assertEquals("0", call("addFile", "{\"identify\":\"" + id + "\",\"path\":\"" + a.getAbsolutePath()
                + "\",\"options\":{\"key\":\"doc\",\"mime\":\"text/plain\"}}").status);
        assertEquals("0", call("addFile", "{\"identify\":\"" + id + "\",\"path\":\"" + b.getAbsolutePath() + "\"}").status);
        assertEquals("0", call("addData", "{\"identify\":\"" + id + "\",\"key\":\"note\",\"value\":\"月报\"}").status);

        RecordingCallback states = new RecordingCallback();
        ModuleRouterManager.fileUpload("stateChanged", "{\"identify\":\"" + id + "\"}", states);
        // Registering answers at once with status "1", before any upload.
        assertEquals("1", states.first().status);
        assertEquals("0", call("start", "{\"identify\":\"" + id + "\"}").status);

        JsonObject upload = JsonParser.parseString(states.await("0").payload).getAsJsonObject().getAsJsonObject("upload");
        assertEquals(4, upload.get("state").getAsInt());
        // totalSize is the sum of the file lengths with a "B" suffix: 16 UTF-8 bytes of text plus
        // 70000 gives "70016B".
        assertEquals((text.length + bin.length) + "B", upload.get("totalSize").getAsString());
        JsonObject reply = upload.getAsJsonObject("responseText");
        assertEquals("oa", reply.getAsJsonObject("fields").get("biz").getAsString());
        assertEquals("月报", reply.getAsJsonObject("fields").get("note").getAsString());
        JsonObject doc = reply.getAsJsonObject("files").getAsJsonObject("doc");
        assertEquals("report.txt", doc.get("filename").getAsString());
        assertEquals("text/plain", doc.get("contentType").getAsString());
        assertEquals(md5(text), doc.get("md5").getAsString());
        JsonObject scan = reply.getAsJsonObject("files").getAsJsonObject("scan.bin");
        assertEquals(bin.length, scan.get("size").getAsInt());
        assertEquals(md5(bin), scan.get("md5").getAsString());
    }

    @Test
    public void wrongStateUnknownIdMissingFileAndErrorCodes() throws Exception {
        File a = file("a.txt", "a".getBytes(StandardCharsets.UTF_8));
        String id = create(base + "echo/status?code=500", "{\"retry\":1,\"retryInterval\":10}");
        // Before any file is added, start is refused with 66012.
        assertEquals("66012", call("start", "{\"identify\":\"" + id + "\"}").status);
        // resume on a task that never ran answers "2".
        assertEquals("2", call("resume", "{\"identify\":\"" + id + "\"}").status);
        // 66010 for an unknown identify, 66016 for a path with no file, 66002 for an empty path.
        assertEquals("66010", call("addFile", "{\"identify\":\"nope\",\"path\":\"" + a.getAbsolutePath() + "\"}").status);
        assertEquals("66016", call("addFile", "{\"identify\":\"" + id + "\",\"path\":\"" + a.getAbsolutePath() + ".gone\"}").status);
        assertEquals("66002", call("addFile", "{\"identify\":\"" + id + "\",\"path\":\"\"}").status);
        assertEquals("0", call("addFile", "{\"identify\":\"" + id + "\",\"path\":\"" + a.getAbsolutePath() + "\"}").status);
        // Adding the same path twice gives 66015; reusing a data key gives 66014.
        assertEquals("66015", call("addFile", "{\"identify\":\"" + id + "\",\"path\":\"" + a.getAbsolutePath() + "\"}").status);
        assertEquals("0", call("addData", "{\"identify\":\"" + id + "\",\"key\":\"k\",\"value\":\"v\"}").status);
        assertEquals("66014", call("addData", "{\"identify\":\"" + id + "\",\"key\":\"k\",\"value\":\"w\"}").status);
        // A createUpload without a url answers 66002.
        assertEquals("66002", call("createUpload", "{\"options\":{}}").status);

        RecordingCallback states = new RecordingCallback();
        ModuleRouterManager.fileUpload("stateChanged", "{\"identify\":\"" + id + "\"}", states);
        assertEquals("0", call("start", "{\"identify\":\"" + id + "\"}").status);
        // Once started, the task refuses new data with 66013.
        assertEquals("66013", call("addData", "{\"identify\":\"" + id + "\",\"key\":\"late\",\"value\":\"v\"}").status);
        // The 500 reply, after the one retry, reaches the listener as 66011 with the code in its
        // message.
        RecordingCallback.Call error = states.await("66011");
        assertTrue(error.message, error.message.contains("500"));
        // An unknown action answers "2".
        assertEquals("2", call("rename", "{}").status);
    }
}
