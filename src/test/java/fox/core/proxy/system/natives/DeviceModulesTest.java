/*
 * Exercises the File, FileOperator, Platform, Keyboard and Screen script modules through
 * SystemModulesTest.dispatch and checks the statuses and JSON payloads they report. setUp
 * initialises Platform with the test application and resets the file roots. It also registers a
 * resumed activity, whose window the Screen checks read, and grants storage permissions. withId
 * builds a callback whose getCallbackId returns a chosen id; listener actions are keyed by that
 * id, and the matching off action names it in "callbackid". The two listener tests fire an event
 * and wait for a call with status "1". They then turn the listener off and check that a second
 * event adds no calls.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.testing.RecordingCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The system JS modules File, Platform, Keyboard and Screen as YUModuleManager dispatches them
 * (Keyboard and Screen get the caller's callback id as their listener key).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceModulesTest {

    private Application app;
    /**
     * Kept so tests can fire layout passes on its decor view and read its window attributes.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Platform.getInstance().init(app, app);
        fox.core.file.FileAccessorTest.freshRoots();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Platform.getInstance().registerActivity(activity);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A callback carrying its own id, which Keyboard and Screen use as the listener key. */
    private static RecordingCallback withId(final String id) {
        // This anonymous subclass only overrides getCallbackId; recording works as in
        // RecordingCallback.
        return new RecordingCallback() {
            @Override
            public String getCallbackId() {
                return id;
            }
        };
    }

    private static RecordingCallback.Call file(String action, String data) throws Exception {
        RecordingCallback cb = new RecordingCallback();
        SystemModulesTest.dispatch("File", action, data, cb);
        return cb.first();
    }

    private static void write(File f, String text) throws Exception {
        // Parent directories are made first, so nested paths such as sub/b.txt can be written.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // UTF-8 makes "hello" exactly five bytes, which getMetadata later reports as 5B.
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void fileActionsTakeAliasPaths() throws Exception {
        FileAccessor fa = FileAccessor.getInstance();
        File dir = new File(fa.getsDocFullPath(), "notes");
        write(new File(dir, "a.txt"), "hello");
        write(new File(dir, "sub/b.txt"), "hi");

        // With recursive set to 1, the listing includes the nested directory and its file, all as
        // alias paths. A set is compared because order is not checked.
        RecordingCallback.Call list = file("getFileListMetadata", "{\"filePath\":\"_doc/notes\",\"recursive\":1}");
        assertEquals(list.toString(), "0", list.status);
        JSONArray files = new JSONObject(list.payload).getJSONArray("fileList");
        java.util.Set<String> listed = new java.util.HashSet<>();
        for (int i = 0; i < files.length(); i++) {
            listed.add(files.getJSONObject(i).getString("filePath"));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("_doc/notes/a.txt", "_doc/notes/sub", "_doc/notes/sub/b.txt")), listed);

        RecordingCallback.Call meta = file("getMetadata", "{\"srcTarget\":\"_doc/notes/a.txt\"}");
        assertEquals(meta.toString(), "0", meta.status);
        assertEquals("5B", new JSONObject(meta.payload).getString("size"));

        RecordingCallback.Call digest = file("getFileDigestInfo", "{\"filePath\":\"_doc/notes/a.txt\",\"digestAlgorithm\":\"md5\"}");
        // The expected value is the MD5 hex digest of the content written above. An unsupported
        // algorithm name gets its own code.
        assertEquals("5d41402abc4b2a76b9719d911017c592", new JSONObject(digest.payload).getString("digest"));
        assertEquals("61008", file("getFileDigestInfo", "{\"filePath\":\"_doc/notes/a.txt\",\"digestAlgorithm\":\"crc\"}").status);

        // newName c has no extension, yet the copy comes out as c.txt, keeping the source's
        // extension, and is reported as an alias path.
        RecordingCallback.Call copy = file("copyTo", "{\"srcPath\":\"_doc/notes/a.txt\",\"destPath\":\"_documents/\",\"newName\":\"c\"}");
        assertEquals(copy.toString(), "0", copy.status);
        assertEquals("_documents/c.txt", new JSONObject(copy.payload).getString("remoteURL"));
        assertTrue(new File(fa.getsDocumentFullPath(), "c.txt").exists());
        // Copying again onto the now existing c.txt is refused.
        assertEquals("61021", file("copyTo", "{\"srcPath\":\"_doc/notes/a.txt\",\"destPath\":\"_documents/\",\"newName\":\"c\"}").status);
        // Moving a directory into its own subdirectory is refused.
        assertEquals("61019", file("moveTo", "{\"srcPath\":\"_doc/notes\",\"destPath\":\"_doc/notes/sub\"}").status);

        // A non-recursive remove of a non-empty directory is refused and leaves it in place, while
        // a recursive one deletes the whole tree.
        assertEquals("61014", file("remove", "{\"srcTarget\":\"_doc/notes\",\"recursive\":0}").status);
        assertEquals("0", file("remove", "{\"srcTarget\":\"_doc/notes\",\"recursive\":1}").status);
        assertFalse(dir.exists());
    }

    @Test
    public void fileSystemsEntriesAndErrorCodes() throws Exception {
        FileAccessor fa = FileAccessor.getInstance();
        // Type 2 maps to the _doc root, whose fullPath is its absolute path; type 9 is refused.
        JSONObject fs = new JSONObject(file("requestFileSystem", "{\"type\":2}").payload);
        assertEquals(fa.getsDocFullPath(), fs.getJSONObject("root").getString("fullPath"));
        assertEquals("61003", file("requestFileSystem", "{\"type\":9}").status);

        // Plain concatenation works here because the download root path ends with a separator.
        assertEquals(fa.getsDownloadFullPath() + "x.bin",
                new JSONObject(file("convertLocalFileSystemURL", "_downloads/x.bin").payload).getString("path"));
        assertEquals("_www/i.html", new JSONObject(file("convertAbsoluteFileSystem", fa.getsWwwFullPath() + "i.html").payload).getString("path"));
        // Absolute paths outside the app roots are refused in both directions with the same code.
        assertEquals("61010", file("convertAbsoluteFileSystem", "/etc/hosts").status);
        assertEquals("61010", file("convertLocalFileSystemURL", "/etc/hosts").status);
        RecordingCallback operator = new RecordingCallback();
        // FileOperator gives the same conversion as File for the same alias.
        SystemModulesTest.dispatch("FileOperator", "convertLocalFileSystemURL", "_downloads/x.bin", operator);
        assertEquals(fa.getsDownloadFullPath() + "x.bin", new JSONObject(operator.first().payload).getString("path"));

        RecordingCallback.Call created = file("getFile", "{\"fullPath\":\"_doc/\",\"path\":\"new.txt\",\"flag\":{\"create\":true}}");
        assertEquals(created.toString(), "0", created.status);
        assertTrue(new File(fa.getsDocFullPath(), "new.txt").isFile());
        // The second getFile, with create and exclusive, fails because new.txt now exists.
        assertEquals("61011", file("getFile", "{\"fullPath\":\"_doc/\",\"path\":\"new.txt\",\"flag\":{\"create\":true,\"exclusive\":true}}").status);
        // Without create in the flag, a missing directory and a missing file both get the same
        // code.
        assertEquals("61003", file("getDirectory", "{\"fullPath\":\"_doc/\",\"path\":\"nodir\",\"flag\":{}}").status);
        assertEquals("61003", file("resolveLocalFileSystemURL", "_doc/none.txt").status);
        assertEquals("61008", file("getMetadata", "{\"srcTarget\":\"/etc/hosts\"}").status);
        // Empty data to getFile gets a code distinct from every path error above.
        assertEquals("61000", file("getFile", "").status);
    }

    @Test
    public void platformOpensUrlsAndFiles() throws Exception {
        RecordingCallback url = new RecordingCallback();
        // Platform.openURL takes its URL inside a JSON object and starts ACTION_VIEW with that URL
        // as the data.
        SystemModulesTest.dispatch("Platform", "openURL", "{\"url\":\"http://127.0.0.1:8080/notice\"}", url);
        assertEquals("0", url.first().status);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://127.0.0.1:8080/notice", started.getDataString());

        write(new File(FileAccessor.getInstance().getsDocFullPath(), "plan.pdf"), "%PDF-1.4");
        RecordingCallback open = new RecordingCallback();
        SystemModulesTest.dispatch("Platform", "openFile", "{\"url\":\"_doc/plan.pdf\"}", open);
        assertEquals("0", open.first().status);

        RecordingCallback unknown = new RecordingCallback();
        SystemModulesTest.dispatch("Platform", "vibrate", "", unknown);
        // An action Platform does not know is answered with status 2.
        assertEquals("2", unknown.first().status);
    }

    @Test
    public void keyboardHeightEventsUntilOff() throws Exception {
        RecordingCallback cb = withId("kb1");
        SystemModulesTest.dispatch("Keyboard", "onKeyboardHeightChange", "{\"eventName\":\"keyboardHeightChange\"}", cb);
        // The keyboard listener reacts to a global layout pass on the decor view. The event
        // arrives as a call with status 1 that carries a height.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        RecordingCallback.Call event = cb.await("1");
        assertTrue(new JSONObject(event.payload).has("height"));

        RecordingCallback off = withId("kb2");
        // The off call comes with its own id and names kb1 as the listener to remove.
        SystemModulesTest.dispatch("Keyboard", "offKeyboardHeightChange", "{\"callbackid\":\"kb1\"}", off);
        assertEquals("0", off.first().status);
        // After the count is taken, another layout pass and an idle must leave it unchanged.
        int events = cb.calls().size();
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        RecordingCallback.idle(10);
        assertEquals(events, cb.calls().size());
    }

    @Test
    public void screenBrightnessWakelockAndSecureFlag() throws Exception {
        // screen() gives each Screen call a distinct id, since Screen keys by the callback id.
        assertEquals("0", screen("setBrightness", "{\"value\":0.3}", "s1").status);
        // setBrightness writes the window's screenBrightness, and getBrightness reads the same 0.3
        // back.
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0.3, new JSONObject(screen("getBrightness", "", "s2").payload).getDouble("value"), 0.001);

        assertEquals("0", screen("setWakelock", "{\"keepScreenOn\":true}", "s3").status);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A missing keepScreenOn key and malformed JSON get different codes. Empty data for
        // setBrightness gets the same code as the missing key.
        assertEquals("70000", screen("setWakelock", "{}", "s4").status);
        assertEquals("70001", screen("setWakelock", "{", "s8").status);
        assertEquals("70000", screen("setBrightness", "", "s5").status);

        // disableScreenShot sets FLAG_SECURE on the window, and enableScreenShot clears it again.
        assertEquals("0", screen("disableScreenShot", "", "s6").status);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals("0", screen("enableScreenShot", "", "s7").status);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    private static RecordingCallback.Call screen(String action, String data, String cbid) throws Exception {
        RecordingCallback cb = withId(cbid);
        SystemModulesTest.dispatch("Screen", action, data, cb);
        return cb.first();
    }

    /** The media store as it looks right after the user took a screenshot. */
    public static class FakeMediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor has exactly the requested columns and one row, so the columns a caller
            // asks for decide the row's shape.
            MatrixCursor c = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String col = projection[i];
                // DATA gets a screenshot path, DISPLAY_NAME a screenshot name, and every other
                // column the current time in seconds. Any date column read therefore looks freshly
                // taken.
                row[i] = MediaStore.Images.ImageColumns.DATA.equals(col) ? "/sdcard/Pictures/Screenshots/Screenshot_1.png"
                        : MediaStore.Images.ImageColumns.DISPLAY_NAME.equals(col) ? "Screenshot_1.png"
                        : System.currentTimeMillis() / 1000;
            }
            c.addRow(row);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The type and write methods do nothing; only query is used.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void userScreenshotReachesTheListenerUntilOff() throws Exception {
        // Registers the fake under MediaStore.AUTHORITY, so media queries through the content
        // resolver reach it.
        Robolectric.buildContentProvider(FakeMediaProvider.class).create(MediaStore.AUTHORITY);
        RecordingCallback listener = withId("shot1");
        SystemModulesTest.dispatch("Screen", "onUserCaptureScreen", "{\"eventName\":\"userCaptureScreen\"}", listener);
        // The capture listener reacts to a change notice on the external images URI and answers
        // with status 1.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        assertEquals("1", listener.await("1").status);

        RecordingCallback off = withId("shot2");
        SystemModulesTest.dispatch("Screen", "offUserCaptureScreen", "{\"callbackid\":\"shot1\"}", off);
        assertEquals("0", off.first().status);
        // The count taken here must still hold after a second notice and a short idle.
        int events = listener.calls().size();
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        RecordingCallback.idle(10);
        assertEquals(events, listener.calls().size());
    }
}
