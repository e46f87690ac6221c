/*
 * Exercises the two web screens by reaching the platform WebView behind each YuWebView and reading
 * its Robolectric shadow: the last loaded URL, the registered JavaScript interface, the chrome
 * client and the last evaluated script. WebViewActivity is resolved from its custom action and
 * data, and it closes when no start URL is given. MyWebActivity is checked for its loading dialog,
 * the back key delivered to a page listener, local and remote start URLs, and the file chooser
 * result handed back through a ValueCallback.
 */
package cn.com.torlario.yuoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import fox.core.file.FileAccessor;
import fox.core.view.WebViewActivity;
import fox.core.view.XapiCall;
import fox.core.view.YuWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The web screens: WebViewActivity opened by its action and data (Application.openWeb), MyWebActivity (start URL
 * forms, loading dialog, back key as an event to the page, file chooser answered from the picked file).
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The cast requires the view behind YuWebView to be the platform WebView, which is what lets
     * the WebView shadow be read.
     */
    private static android.webkit.WebView sys(YuWebView web) {
        return (android.webkit.WebView) web.getView();
    }

    /**
     * The page is taken to be the first child of the given container.
     */
    private static YuWebView pageOf(Activity activity, int containerId) {
        return (YuWebView) ((ViewGroup) activity.findViewById(containerId)).getChildAt(0);
    }

    @Test
    public void webViewActivityByActionAndData() {
        Intent open = new Intent("action.fox.app.web", Uri.parse("torlario://open.web"));
        // Resolving through the package manager checks the declared intent filter, not just that
        // the class exists.
        ResolveInfo info = app.getPackageManager().resolveActivity(open, 0);
        assertNotNull(info);
        assertEquals(WebViewActivity.class.getName(), info.activityInfo.name);

        open.putExtra(WebViewActivity.EXTRA_KEY_START_URL, "_www/index.html");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        YuWebView page = pageOf(screen, com.torlario.mobile.webview.R.id.webViewFl);
        // A relative start URL is loaded as a file URL built on the absolute path FileAccessor
        // gives for it.
        assertEquals("file:///" + FileAccessor.getInstance().convert2AbsFullPath("_www/index.html"), shadowOf(sys(page)).getLastLoadedUrl());
        // The native bridge is registered under this name by the time setup finishes.
        assertNotNull(shadowOf(sys(page)).getJavascriptInterface("__FOX_NATIVE_CALL__"));

        // no start URL: nothing to show
        assertTrue(Robolectric.buildActivity(WebViewActivity.class).setup().get().isFinishing());
    }

    @Test
    public void myWebActivityLoadingAndBackKey() {
        Intent intent = new Intent(app, MyWebActivity.class).putExtra("startUrl", "http://127.0.0.1:1/page.html").putExtra("showLoading", true);
        MyWebActivity screen = Robolectric.buildActivity(MyWebActivity.class, intent).setup().get();
        YuWebView page = pageOf(screen, R.id.rootView);
        assertEquals("http://127.0.0.1:1/page.html", shadowOf(sys(page)).getLastLoadedUrl());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Progress 100 reported to the chrome client is what closes the dialog and marks the page
        // as complete.
        shadowOf(sys(page)).getWebChromeClient().onProgressChanged(sys(page), 100);
        assertFalse(loading.isShowing());
        assertTrue(page.isPageCompleted());

        // the back key goes to the page as an event; the screen stays
        XapiCall bridge = (XapiCall) shadowOf(sys(page)).getJavascriptInterface("__FOX_NATIVE_CALL__");
        // Registers callback id back1 for the backButton event, as page script would through the
        // bridge.
        bridge.call("EventListener", "addEventListener", "{\"eventName\":\"backButton\"}", "back1");
        // A true return means the key was consumed; the script reaches the page only after the
        // main looper idles.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        // The evaluated call carries the callback id, then '1', 'OK' and an empty last argument.
        assertEquals("window.__FOX_NATIVE_EVAL__('back1','1','OK','')", shadowOf(sys(page)).getLastEvaluatedJavascript());
        assertFalse(screen.isFinishing());
        // Removes the listener again by its callback id.
        bridge.call("EventListener", "removeEventListener", "{\"callbackid\":\"back1\"}", "back2");

        // a local start URL is a path under the web root
        Intent local = new Intent(app, MyWebActivity.class).putExtra("startUrl", "_www/customPageIndex.html?setCustomPage=mine");
        MyWebActivity localScreen = Robolectric.buildActivity(MyWebActivity.class, local).setup().get();
        // Only the file scheme is checked here, not the resolved path.
        assertTrue(shadowOf(sys(pageOf(localScreen, R.id.rootView))).getLastLoadedUrl().startsWith("file:///"));

        // no start URL: the screen closes, the loading flag notwithstanding
        Intent none = new Intent(app, MyWebActivity.class).putExtra("showLoading", true);
        assertTrue(Robolectric.buildActivity(MyWebActivity.class, none).setup().get().isFinishing());
    }

    @Test
    public void fileChooserAnswersWithThePickedFile() {
        Intent intent = new Intent(app, MyWebActivity.class).putExtra("startUrl", "http://127.0.0.1:1/form.html");
        MyWebActivity screen = Robolectric.buildActivity(MyWebActivity.class, intent).setup().get();
        YuWebView page = pageOf(screen, R.id.rootView);
        final Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> received[0] = value;
        shadowOf(sys(page)).getWebChromeClient().onShowFileChooser(sys(page), callback, null);
        // The page's file request shows up as a chooser intent started for a result.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // a picked file with a path
        Uri file = Uri.parse("file:///sdcard/Download/a.pdf");
        // Answered with request code 1; a file URI reaches the callback as the same path.
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals("/sdcard/Download/a.pdf", received[0][0].getPath());

        // a pick no path can be found for is handed on as it came
        shadowOf(sys(page)).getWebChromeClient().onShowFileChooser(sys(page), callback, null);
        Uri content = Uri.parse("content://nobody.provider/doc/1");
        // A content URI from an unknown provider gives no path, so the same Uri comes back
        // unchanged.
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(content));
        assertEquals(content, received[0][0]);

        // cancelled
        shadowOf(sys(page)).getWebChromeClient().onShowFileChooser(sys(page), callback, null);
        // A cancelled pick answers with null, which overwrites the array left by the previous
        // case.
        screen.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }
}
