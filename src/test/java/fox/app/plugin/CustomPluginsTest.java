/*
 * Calls the app's own H5 plugins with the nickname, action and JSON data a page sends, and checks
 * WebPlugin starting web screens and finishing the one on top, MyFilePlugin downloading from the
 * local HTTP server, and the status codes PersonalH5pluginNative gives for bad calls. A
 * MyWebActivity is built before every test so plugins have a screen to act on. Results are read
 * from the shadow application's started-activity queue, the downloaded file and the statuses the
 * RecordingCallback saw.
 */
package fox.app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import cn.com.torlario.yuoa.MyWebActivity;

import com.core.obnozo_custom_develoment.jsapi.PersonalH5pluginNative;

import fox.core.file.FileAccessor;
import fox.core.proxy.proxycall.YUModuleManager;
import fox.testing.RecordingCallback;
import fox.testing.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's own H5 plugins as pages reach them: nickname → YUModuleManager → /obnozo_custom_development/DevelopmentNative
 * (PersonalH5pluginNative) → the plugin registered by CustomPluginManager.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomPluginsTest {

    private Application app;
    /**
     * The screen built in setUp; closeSelf is expected to finish it.
     */
    private MyWebActivity top;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MyWebActivity.class).putExtra("startUrl", "http://127.0.0.1:1/home.html");
        top = Robolectric.buildActivity(MyWebActivity.class, intent).setup().get();
    }

    /**
     * Returns at once with the callback; callers read its first status or await a given one.
     */
    private static RecordingCallback call(String nick, String action, String data) throws Exception {
        RecordingCallback callback = new RecordingCallback();
        YUModuleManager.getInstance().callNativeModule(nick, action, data, callback);
        return callback;
    }

    @Test
    public void webPluginOpensPagesAndClosesItsScreen() throws Exception {
        call("WebPlugin", "openPage", "{\"pageId\":\"backlog\",\"pageParams\":{\"menuNum\":\"7\"}}");
        RecordingCallback.idle(0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MyWebActivity.class.getName(), opened.getComponent().getClassName());
        // A pageId that is not a URL becomes customPageIndex.html with setCustomPage and the
        // URI-encoded pageParams JSON, e.g. backlog and {"menuNum":"7"}; with no statusBar given
        // the screen gets transStatusBar true.
        assertTrue(opened.getStringExtra("startUrl"),
                opened.getStringExtra("startUrl").endsWith("customPageIndex.html?setCustomPage=backlog&pageParams=" + Uri.encode("{\"menuNum\":\"7\"}")));
        assertTrue(opened.getBooleanExtra("transStatusBar", false));

        call("WebPlugin", "openPage", "{\"pageId\":\"http://127.0.0.1:1/x.html\",\"statusBar\":{\"transStatusBar\":false}}");
        opened = shadowOf(app).getNextStartedActivity();
        // A full URL as pageId is passed on unchanged, and statusBar.transStatusBar false clears
        // the flag; the default of true below makes a missing extra fail.
        assertEquals("http://127.0.0.1:1/x.html", opened.getStringExtra("startUrl"));
        assertTrue(!opened.getBooleanExtra("transStatusBar", true));

        call("WebPlugin", "closeSelf", "");
        assertTrue(top.isFinishing());
    }

    @Test
    public void myFilePluginDownloadsIntoTheDownloadFolderOnly() throws Exception {
        String base = StubServer.start();
        RecordingCallback done = call("MyFilePlugin", "downloadFile",
                "{\"url\":\"" + base + "web/file/report.txt\",\"encodeParam\":{\"user\":\"%E5%BC%A0%20san\"}}");
        // Accepts either 0 or 2 so the next assertion can print a failed reply instead of waiting
        // for a status that never comes.
        RecordingCallback.Call ok = done.await("0", "2");
        assertEquals(ok.toString(), "0", ok.status);
        String path = new JSONObject(ok.payload).getString("locPath");
        // Canonical paths make the check ignore relative segments and links: the file must be
        // report.txt directly in the download folder.
        assertEquals(new File(FileAccessor.getInstance().getsDownloadFullPath(), "report.txt").getCanonicalPath(), new File(path).getCanonicalPath());
        // The percent-encoded user value must reach the server decoded, as the body the server
        // wrote into the file shows.
        assertEquals("file report.txt\nuser=张 san\n", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

        // A fileName that climbs out of the download folder is refused with 2, and so is an empty
        // url.
        RecordingCallback outside = call("MyFilePlugin", "downloadFile",
                "{\"url\":\"" + base + "web/file/report.txt\",\"fileName\":\"../../escape.txt\"}");
        assertEquals("2", outside.first().status);
        assertEquals("2", call("MyFilePlugin", "downloadFile", "{\"url\":\"\"}").first().status);
    }

    @Test
    public void pluginErrors() throws Exception {
        // a nickname no plugin answers to
        RecordingCallback none = new RecordingCallback();
        // Called directly, bypassing YUModuleManager; the data is the nickName and param envelope
        // the module unpacks.
        new PersonalH5pluginNative().call("start", "{\"nickName\":\"NoSuchPlugin\",\"param\":\"\"}", none);
        assertEquals("10001", none.first().status);
        // param that is not the plugin envelope
        RecordingCallback bad = new RecordingCallback();
        new PersonalH5pluginNative().call("start", "not json", bad);
        assertEquals("10003", bad.first().status);
    }
}
