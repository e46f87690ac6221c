/*
 * Checks the web container on Robolectric: the container holds a platform WebView with JavaScript
 * on and the bridge object registered. A page start injects the JS SDK asset, and a script request
 * for foxsdk.js is served from that asset. The bridge accepts calls in its one-, two- and
 * four-argument forms and replies through evaluated JavaScript. Malformed calls give code 2 with a
 * message. After the view moves to another parent, it still answers and stays registered under its
 * id.
 */
package fox.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The web container and its JS bridge on the host's WebView: the X5 WebView falls back to the system WebView, the
 * bridge object __FOX_NATIVE_CALL__ is added, the JS SDK is injected, and a call made as JS makes it comes back as the
 * evaluated window.__FOX_NATIVE_EVAL__('<cbid>','<code>','<msg>','<data>').
 */
@RunWith(RobolectricTestRunner.class)
public class YuWebViewBridgeTest {

    private FragmentActivity activity;
    private YuWebView web;
    private android.webkit.WebView sys;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        web = new YuWebView(activity);
        activity.setContentView(web);
        // The tests evaluate and intercept on this inner platform WebView, not on the container.
        sys = (android.webkit.WebView) web.getView();
    }

    /**
     * Looked up from Robolectric's record of addJavascriptInterface, under the name the SDK calls.
     */
    private XapiCall bridge() {
        return (XapiCall) shadowOf(sys).getJavascriptInterface("__FOX_NATIVE_CALL__");
    }

    /**
     * Idles first so that a posted evaluation has run; only the most recent script is returned.
     */
    private String lastJs() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(sys).getLastEvaluatedJavascript();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Appends only the n bytes each read returns and stops at -1. Decoding once at the end
        // keeps multi-byte UTF-8 characters whole when they are split across buffers.
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void systemWebViewWithBridgeObjectAndJsSdk() throws Exception {
        assertTrue(web.getView() instanceof android.webkit.WebView);
        assertNotNull(bridge());
        assertTrue(sys.getSettings().getJavaScriptEnabled());

        String sdk = read(activity.getAssets().open("version/sdkjs/fox.sdk.umd.js"));
        assertTrue(sdk.contains("jssdkversion") && sdk.contains("__FOX_NATIVE_EVAL__") && sdk.contains("__FOX_NATIVE_CALL__"));
        // every page start injects the SDK
        shadowOf(sys).getWebViewClient().onPageStarted(sys, "file:///index.html", null);
        // The injected script is exactly the asset's text.
        assertEquals(sdk, lastJs());
        // <script src=".../foxsdk.js"> is answered from the same asset
        WebResourceResponse response = shadowOf(sys).getWebViewClient().shouldInterceptRequest(sys, "http://127.0.0.1/js/foxsdk.js");
        assertEquals("application/javascript", response.getMimeType());
        assertEquals(sdk, read(response.getData()));
    }

    @Test
    public void roundTripInTheThreeCallForms() {
        // The expected reply data: the current web view as JSON with an empty url and the
        // generated id, escaped and wrapped in single quotes.
        String data = "'{\\\"url\\\":\\\"\\\",\\\"id_wvobj\\\":\\\"" + web.getmWebViewId() + "\\\"}'";

        // The single-argument form carries classname, action, data and callbackid in one JSON
        // string, and returns true.
        assertTrue(bridge().call("{\"classname\":\"Webview\",\"action\":\"currentWebview\",\"data\":\"\",\"callbackid\":\"cb1\"}"));
        assertEquals("window.__FOX_NATIVE_EVAL__('cb1','0','OK'," + data + ")", lastJs());

        // In the two-argument form the callback id comes apart from the JSON.
        assertTrue(bridge().call("{\"classname\":\"Webview\",\"action\":\"currentWebview\",\"data\":\"\"}", "cb'2"));
        // The apostrophe in cb'2 is escaped as \' in the reply, so the id cannot end the JS string
        // literal early.
        assertEquals("window.__FOX_NATIVE_EVAL__('cb\\'2','0','OK'," + data + ")", lastJs());

        // a callback id naming a window function is called itself
        assertTrue(bridge().call("Webview", "currentWebview", "", "window.onCurrent"));
        // The id is both the function that is called and its first argument.
        assertEquals("window.onCurrent('window.onCurrent','0','OK'," + data + ")", lastJs());
    }

    @Test
    public void bridgeErrors() {
        bridge().call("{\"classname\":\"\",\"action\":\"currentWebview\",\"data\":\"\",\"callbackid\":\"e1\"}");
        // An empty classname gives code 2 with "JS name error!" and empty data.
        assertEquals("window.__FOX_NATIVE_EVAL__('e1','2','JS name error!','')", lastJs());

        bridge().call("{\"classname\":\"Webview\",\"action\":\"\",\"data\":\"\",\"callbackid\":\"e2\"}");
        assertEquals("window.__FOX_NATIVE_EVAL__('e2','2','JS action error!','')", lastJs());

        bridge().call("{\"classname\":\"NoSuchModule\",\"action\":\"a\",\"data\":\"\",\"callbackid\":\"e3\"}");
        // An unknown module name is reported with the same code 2.
        assertEquals("window.__FOX_NATIVE_EVAL__('e3','2','not found class name.','')", lastJs());

        // a call without a callback id is answered to an empty id instead of crashing the app
        bridge().call("{\"classname\":\"NoSuchModule\",\"action\":\"a\",\"data\":\"\"}");
        assertEquals("window.__FOX_NATIVE_EVAL__('','2','not found class name.','')", lastJs());

        // data must be a JSON string: anything else is dropped before dispatch
        bridge().call("{\"classname\":\"NoSuchModule\",\"action\":\"a\",\"data\":{},\"callbackid\":\"e4\"}");
        // The reply goes to an empty id, not e4: the call is answered as if it had no callback id.
        assertEquals("window.__FOX_NATIVE_EVAL__('','2','not found class name.','')", lastJs());
    }

    @Test
    public void reattachedWebViewKeepsItsBridge() {
        ViewGroup parent = (ViewGroup) web.getParent();
        // The view is detached and then added to a new parent, which is what happens when a
        // container is moved between screens.
        parent.removeView(web);
        FrameLayout other = new FrameLayout(activity);
        activity.setContentView(other);
        other.addView(web);

        assertNotNull(web.getmYuWebViewBridge());
        XapiCall bridge = bridge();
        assertNotNull(bridge);
        bridge.call("{\"classname\":\"Webview\",\"action\":\"currentWebview\",\"data\":\"\",\"callbackid\":\"r1\"}");
        assertTrue(lastJs().startsWith("window.__FOX_NATIVE_EVAL__('r1','0','OK',"));
        // The manager still maps the id to this same instance, not to a copy.
        assertSame(web, YUBridgeManager.getInstance().getWebViewById(web.getmWebViewId()));
    }
}
