/*
 * Drives the Webview module the way page script does, by calling the bridge object on a YuWebView
 * and reading back the JavaScript that the reply evaluates. Each test works on one main web view,
 * set up fresh. Windows live in the WebViewDialogPool singleton, which every test shares, so each
 * test starts from an empty pool. Replies take the form
 * window.__FOX_NATIVE_EVAL__('<cbid>','<code>','<msg>','<data>'). The tests check the code, and
 * check the data as escaped JSON inside a single-quoted string.
 */
package fox.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Webview JS module through the bridge: overlay windows (WebViewDialogFragment in WebViewDialogPool) created,
 * shown, hidden and shown again, closed; window list and lookups; page events between windows (on/emit/off).
 */
@RunWith(RobolectricTestRunner.class)
public class WebviewModuleTest {

    /**
     * The activity that hosts the main web view; it also supplies the fragment manager for the
     * back-key test.
     */
    private FragmentActivity activity;
    private YuWebView web;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        web = new YuWebView(activity);
        activity.setContentView(web);
    }

    @After
    public void tearDown() {
        // The pool is a process-wide singleton, so windows a test leaves behind would show up in
        // the next test's lookups and in the "all" list.
        WebViewDialogPool.getInstance().clear();
    }

    /** Calls the Webview module as JS does from the given web view, returns the evaluated callback. */
    private static String call(YuWebView from, String action, String data, String cbid) {
        // getView gives the platform WebView inside the container, and Robolectric's shadow of it
        // records added JS interfaces and evaluated scripts.
        android.webkit.WebView sys = (android.webkit.WebView) from.getView();
        XapiCall bridge = (XapiCall) shadowOf(sys).getJavascriptInterface("__FOX_NATIVE_CALL__");
        bridge.call("Webview", action, data, cbid);
        // The reply is read only after the main looper has run its queued tasks.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the latest evaluated script is kept, so each check must follow its own call.
        return shadowOf(sys).getLastEvaluatedJavascript();
    }

    private static String ok(String cbid, String data) {
        return "window.__FOX_NATIVE_EVAL__('" + cbid + "','0','OK','" + data + "')";
    }

    private WebViewDialogFragment window(String id) {
        return WebViewDialogPool.getInstance().get(id);
    }

    @Test
    public void createShowHideShowClose() {
        // The Java literal for the reply data {\"id_wvobj\":\"w1\"}: quotes are backslash-escaped
        // because the data sits inside a single-quoted JS string.
        String w1 = "{\\\"id_wvobj\\\":\\\"w1\\\"}";
        assertEquals(ok("c1", w1), call(web, "create", "{\"id_wvobj\":\"w1\",\"url\":\"_www/a.html\"}", "c1"));
        assertNotNull(window("w1"));
        // A created window is registered in the pool but is not yet added to any fragment manager.
        assertFalse(window("w1").isAdded());

        assertEquals(ok("c2", w1), call(web, "show", "{\"id_wvobj\":\"w1\"}", "c2"));
        assertTrue(window("w1").getDialog().isShowing());

        assertEquals(ok("c3", w1), call(web, "hide", "{\"id_wvobj\":\"w1\"}", "c3"));
        assertFalse(window("w1").getDialog().isShowing());
        // a hidden window is kept and shows again
        assertEquals(ok("c4", w1), call(web, "show", "{\"id_wvobj\":\"w1\"}", "c4"));
        assertTrue(window("w1").getDialog().isShowing());

        assertEquals(ok("c5", w1), call(web, "close", "{\"id_wvobj\":\"w1\"}", "c5"));
        assertNull(window("w1"));
        // After close, the pool has no w1, so show gives code 11005 instead of 0.
        assertTrue(call(web, "show", "{\"id_wvobj\":\"w1\"}", "c6").startsWith("window.__FOX_NATIVE_EVAL__('c6','11005',"));
    }

    @Test
    public void listsLooksUpAndClosesItself() {
        call(web, "open", "{\"id_wvobj\":\"w2\",\"url\":\"http://127.0.0.1/p.html\"}", "o1");
        // The window's own YuWebView sits in its layout under dialogWebView and carries the window
        // id.
        YuWebView inner = window("w2").getView().findViewById(com.torlario.mobile.webview.R.id.dialogWebView);
        assertEquals("w2", inner.getmWebViewId());

        // Here the data is the bare id, not a JSON object.
        String found = call(web, "getWebviewById", "w2", "g1");
        assertTrue(found, found.contains("\\\"id_wvobj\\\":\\\"w2\\\""));
        assertTrue(found, found.contains("\\\"url\\\":\\\"http://127.0.0.1/p.html\\\""));
        // An unknown id gets code 11005, the same code as showing a closed window.
        assertTrue(call(web, "getWebviewById", "nope", "g2").startsWith("window.__FOX_NATIVE_EVAL__('g2','11005',"));

        String all = call(web, "all", "", "a1");
        // The list includes the main web view's generated id as well as the window.
        assertTrue(all, all.contains(web.getmWebViewId()) && all.contains("w2"));

        // the window closes itself from its own page
        assertEquals(ok("s1", "{}"), call(inner, "closeSelf", "", "s1"));
        assertNull(window("w2"));
        // the main page is no window: closeSelf fails
        assertTrue(call(web, "closeSelf", "", "s2").startsWith("window.__FOX_NATIVE_EVAL__('s2','11006',"));
    }

    @Test
    public void pageEventsBetweenWindows() {
        call(web, "open", "{\"id_wvobj\":\"w3\",\"url\":\"http://127.0.0.1/q.html\"}", "o1");
        YuWebView inner = window("w3").getView().findViewById(com.torlario.mobile.webview.R.id.dialogWebView);

        // The first registration's reply is not checked.
        call(web, "on", "saved", "l1");
        // Registering the same event under the same callback id a second time gives code 69002.
        assertTrue(call(web, "on", "saved", "l1").startsWith("window.__FOX_NATIVE_EVAL__('l1','69002',"));
        call(inner, "emit", "{\"eventName\":\"saved\",\"data\":{\"id\":7}}", "e1");
        // An emit from the window reaches the main page's listener l1 with code 1 and only the
        // data object. It is read from the main web view's shadow, because call() returns the
        // emitter's last script.
        assertEquals("window.__FOX_NATIVE_EVAL__('l1','1','OK','{\\\"id\\\":7}')",
                shadowOf((android.webkit.WebView) web.getView()).getLastEvaluatedJavascript());

        assertEquals(ok("f1", "{}"), call(web, "off", "{\"eventName\":\"saved\",\"callbackid\":\"l1\"}", "f1"));
        call(inner, "emit", "{\"eventName\":\"saved\",\"data\":{\"id\":8}}", "e2");
        // After off, the second emit evaluates nothing new on the main page, so its last script is
        // still the f1 reply to off.
        assertEquals(ok("f1", "{}"), shadowOf((android.webkit.WebView) web.getView()).getLastEvaluatedJavascript());
    }

    @Test
    public void paramErrorsAndBackPress() {
        // A create without url gives code 11004.
        assertTrue(call(web, "create", "{\"id_wvobj\":\"w4\"}", "p1").startsWith("window.__FOX_NATIVE_EVAL__('p1','11004',"));
        // Only the prefix 1100 is checked, so any code from 11000 to 11009 passes for the
        // non-numeric width.
        assertTrue(call(web, "create", "{\"id_wvobj\":\"w4\",\"url\":\"x\",\"style\":{\"width\":\"a\",\"height\":\"1\"}}", "p2")
                .startsWith("window.__FOX_NATIVE_EVAL__('p2','1100"));
        assertTrue(call(web, "emit", "{\"eventName\":\"x\"}", "p3").startsWith("window.__FOX_NATIVE_EVAL__('p3','11003',"));

        // the back key closes the shown window and keeps a created one that was never shown
        call(web, "create", "{\"id_wvobj\":\"w5\",\"url\":\"_www/a.html\"}", "b1");
        call(web, "open", "{\"id_wvobj\":\"w6\",\"url\":\"_www/b.html\"}", "b2");
        // The fragment gets its own YuWebView, so its back-key handler runs apart from the main
        // web view.
        WebViewFragment fragment = new WebViewFragment();
        fragment.setWebView(new YuWebView(activity));
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "main").commitNow();
        // true means the handler consumed the key.
        assertTrue(fragment.onKeyDownChild(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Work the key press queued runs before the pool is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(window("w6"));
        assertNotNull(window("w5"));
        // The created window that was never shown is still in the pool, and it can still be shown
        // with code 0.
        assertTrue(call(web, "show", "{\"id_wvobj\":\"w5\"}", "b3").startsWith("window.__FOX_NATIVE_EVAL__('b3','0',"));
    }
}
