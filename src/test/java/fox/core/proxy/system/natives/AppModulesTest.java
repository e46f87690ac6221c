/*
 * Exercises the SystemInfo and Application script modules through SystemModulesTest.dispatch,
 * reading the status and JSON payload each action reports to a RecordingCallback. It also drives
 * the TBSFileViewActivity preview screen and the stitching of long-capture pieces. setUp must run
 * first: it gives Platform the test application, resets the file roots and FileProvider's cached
 * roots, initialises ConfigPreference and registers a resumed activity. pdfWithViewer puts a PDF
 * under the _doc root and registers a fake viewer with the shadow package manager. Each
 * assertViewerStarted call consumes one started intent, so checks match starts in order.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.preference.ConfigPreference;
import fox.core.proxy.screenshot.ScreenShotOpt;
import fox.core.util.BitmapUtil;
import fox.core.view.screenshot.BitmapPitch;
import fox.testing.RecordingCallback;
import fox.web.tbs.TBSFileViewActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The system JS modules SystemInfo and Application as YUModuleManager dispatches them, and the document
 * preview screen Application.openDocument leads to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppModulesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Platform.getInstance().init(app, app);
        fox.core.file.FileAccessorTest.freshRoots();
        // FileProvider keeps each authority's roots for the process; each test has its own app directories
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so it is opened with setAccessible and read with a null
        // receiver.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        ConfigPreference.getInstance().init();
        // A resumed activity is registered so that modules needing a current activity have one.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Platform.getInstance().registerActivity(activity);
    }

    /**
     * Dispatches one action to the named module and returns the first call its callback recorded.
     */
    private static RecordingCallback.Call call(String nick, String action, String data) throws Exception {
        RecordingCallback cb = new RecordingCallback();
        SystemModulesTest.dispatch(nick, action, data, cb);
        return cb.first();
    }

    @Test
    public void systemInfoDescribesAppAndDevice() throws Exception {
        RecordingCallback.Call info = call("SystemInfo", "getSystemInfo", "");
        // Passing the call's text as the failure message shows the whole reply when the status is
        // wrong.
        assertEquals(info.toString(), "0", info.status);
        JSONObject data = new JSONObject(info.payload);
        assertEquals("android", data.getString("osType"));
        assertEquals("yuoa", data.getString("appName"));
        assertEquals("fox.app.yuoa", data.getString("packageId"));
        assertTrue(data.getInt("width") > 0);
        assertTrue(data.has("safeAreaInsets"));

        assertTrue(new JSONObject(call("SystemInfo", "getAppversion", "").payload).has("versionName"));
        String uuid = new JSONObject(call("SystemInfo", "getUUID", "").payload).getString("uuid");
        // Two getUUID calls must give the same uuid, so the value is stable rather than made anew
        // on each call.
        assertEquals(uuid, new JSONObject(call("SystemInfo", "getUUID", "").payload).getString("uuid"));
        assertTrue(new JSONObject(call("SystemInfo", "getCurrentType", "").payload).getJSONObject("currentType").has("type"));
    }

    @Test
    public void systemInfoParameterCodes() throws Exception {
        // A positive number string is accepted, while a negative or non-numeric one gets the same
        // rejection code. For setStatusBarStyle, empty input and an unknown style get different
        // codes.
        assertEquals("0", call("SystemInfo", "setBadgeNumber", "{\"number\":\"120\"}").status);
        assertEquals("73000", call("SystemInfo", "setBadgeNumber", "{\"number\":\"-1\"}").status);
        assertEquals("73000", call("SystemInfo", "setBadgeNumber", "{\"number\":\"x\"}").status);
        assertEquals("73001", call("SystemInfo", "setStatusBarStyle", "").status);
        assertEquals("73000", call("SystemInfo", "setStatusBarStyle", "{\"style\":\"blue\"}").status);
        // Action names are case sensitive: getuuid is not getUUID, and the reply is status "2".
        assertEquals("2", call("SystemInfo", "getuuid", "").status);
    }

    /** A PDF in _doc/ and an installed app that views PDFs through a content URI. */
    private File pdfWithViewer() throws Exception {
        // The file sits under the _doc root, so the alias _doc/manual.pdf resolves to it. The PDF
        // header bytes are enough content for an existing file.
        File pdf = new File(FileAccessor.getInstance().getsDocFullPath(), "manual.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4".getBytes("UTF-8"));
        }
        ComponentName viewer = new ComponentName("com.example.reader", "com.example.reader.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        // The filter needs ACTION_VIEW, the default category, a content scheme and the PDF type.
        // Only an intent shaped as assertViewerStarted expects resolves to this viewer.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        return pdf;
    }

    private void assertViewerStarted() {
        // Pops the next started intent from the application's queue. If nothing was started, it is
        // null and the next line throws.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/pdf", started.getType());
        assertEquals("content", started.getData().getScheme());
    }

    @Test
    public void applicationOpensSandboxFilesWithAViewer() throws Exception {
        pdfWithViewer();
        RecordingCallback.Call opened = call("Application", "openFile", "_doc/manual.pdf");
        assertEquals(opened.toString(), "0", opened.status);
        assertViewerStarted();

        // A missing sandbox file, an absolute path outside the sandbox and an empty path each get
        // their own code. openURL with an unknown scheme gets the same code as the outside path.
        assertEquals("58004", call("Application", "openFile", "_doc/none.pdf").status);
        assertEquals("58005", call("Application", "openFile", "/etc/hosts").status);
        assertEquals("58002", call("Application", "openFile", "").status);
        assertEquals("58005", call("Application", "openURL", "nosuchscheme://x").status);
    }

    @Test
    public void documentsWithoutX5GoToAViewerAndThePreviewScreen() throws Exception {
        File pdf = pdfWithViewer();
        RecordingCallback.Call doc = call("Application", "openDocument", "_doc/manual.pdf");
        assertEquals(doc.toString(), "0", doc.status);
        assertViewerStarted();

        // The preview screen is built directly, with the file's absolute path as the FILE_PATH
        // extra.
        Intent intent = new Intent(app, TBSFileViewActivity.class).putExtra(TBSFileViewActivity.FILE_PATH, pdf.getAbsolutePath());
        TBSFileViewActivity screen = Robolectric.buildActivity(TBSFileViewActivity.class, intent).setup().get();
        assertEquals("manual.pdf", ((TextView) screen.findViewById(fox.web.tbs.R.id.title)).getText().toString());
        // The screen shows its notFit view and itself starts the outside viewer, which the next
        // line consumes.
        assertEquals(View.VISIBLE, screen.findViewById(fox.web.tbs.R.id.notFit).getVisibility());
        assertViewerStarted();

        // The more button opens an action sheet whose first item, with this exact label, starts
        // the viewer once more.
        screen.findViewById(fox.web.tbs.R.id.img_more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        LinearLayout items = sheet.findViewById(com.velraria.nativeui.R.id.actionSheetItems);
        assertEquals("其他应用打开", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        assertViewerStarted();
    }

    @Test
    public void applicationPackageQueriesAndDialPermission() throws Exception {
        assertTrue(new JSONObject(call("Application", "existApp", "{\"packageId\":\"fox.app.yuoa\"}").payload).getBoolean("result"));
        assertFalse(new JSONObject(call("Application", "existApp", "{\"packageId\":\"com.none\"}").payload).getBoolean("result"));
        // An empty object without packageId gets the same code as an empty openFile path.
        assertEquals("58002", call("Application", "existApp", "{}").status);

        JSONObject launch = new JSONObject(call("Application", "getLauncherPram", "").payload);
        assertTrue(launch.has("launcher") && launch.has("arguments"));

        // CALL_PHONE is granted first; dial then starts ACTION_CALL with a tel: URI built from the
        // given number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals("0", call("Application", "dial", "10086").status);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    /** A 100 px wide viewport of a page scrolled to offset: red holds the column, green and blue the page row. */
    private static Bitmap viewport(int offset, int height) {
        int[] pixels = new int[100 * height];
        for (int i = 0; i < pixels.length; i++) {
            // The page row is split across two channels, green for the high byte and blue for the
            // low, so rows up to 65535 survive. For example, row 300 gives green 1 and blue 44.
            int row = offset + i / 100;
            pixels[i] = Color.rgb(i % 100, row >> 8, row & 0xff);
        }
        return Bitmap.createBitmap(pixels, 100, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * xhdpi means density 2, so the dp margins below become 10 px on the left and right, 20 px at
     * the top and 40 px at the bottom. NATIVE graphics mode gives bitmaps the real pixel data that
     * the getPixel checks need.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longCapturePiecesStitchIntoContinuousPageRowsWithDpMargins() {
        ScreenShotOpt opt = new ScreenShotOpt();
        opt.left = 5;
        opt.right = 5;
        opt.top = 10;
        opt.bottom = 20;
        // As ScreenShot does at density 2: a 400 px view scrolls by 400 - 20 - 40, and the last step by 50
        int step = 400 - 20 - 40;
        BitmapPitch first = new BitmapPitch(viewport(0, 400), opt, step);
        first.setFirstPosition(true);
        BitmapPitch middle = new BitmapPitch(viewport(step, 400), opt, step);
        BitmapPitch last = new BitmapPitch(viewport(step + 50, 400), opt, step);
        last.setLastPosition(true);
        // The last step scrolled only 50 rows, so the last viewport starts at page row step + 50 =
        // 390.
        last.cutScrollHeight = 50;
        Bitmap stitched = null;
        for (BitmapPitch piece : new BitmapPitch[]{first, middle, last}) {
            // Starting from null, each cropped piece is joined onto what is stitched so far, in
            // page order.
            stitched = BitmapUtil.addBitmap(stitched, piece.cutBitmap());
        }
        // 100 px less 10 px on each side leaves 80.
        assertEquals(80, stitched.getWidth());
        // The last viewport covers page rows 390 to 789, so the stitched height is 340 + 50 + 400
        // = 790.
        assertEquals(step + 50 + 400, stitched.getHeight());
        for (int y = 0; y < stitched.getHeight(); y++) {
            int pixel = stitched.getPixel(0, y);
            // Column 0 of the result is page column 10, since the left 10 px are cut from every
            // piece.
            assertEquals(10, Color.red(pixel));
            // Rebuilding the row from green and blue must give y itself. So the seams neither
            // repeat nor drop a page row, and the first piece starts at page row 0.
            assertEquals("row " + y, y, (Color.green(pixel) << 8) + Color.blue(pixel));
        }
    }
}
