/*
 * Registers and removes EventListener listeners through the same JavaScript bridge object a page
 * uses, then raises each event and reads the script the system WebView last evaluated as the reply
 * or the event delivery. Network changes come from setting the shadow ConnectivityManager's active
 * network and broadcasting CONNECTIVITY_ACTION, the back key from WebViewActivity.onKeyDown, and
 * foreground or background from ActivityLifecycleMonitor's callbacks. Each test removes the
 * listeners it managed to register.
 */
package fox.core.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import fox.app.application.ActivityLifecycleMonitor;
import fox.core.NetworkConnectChangedReceiver;
import fox.core.view.WebViewActivity;
import fox.core.view.XapiCall;
import fox.core.view.YuWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The EventListener JS module through the bridge: listeners added and removed by callback id, and the events the
 * app posts to them (network change from the connectivity receiver, back key, foreground/background).
 */
@RunWith(RobolectricTestRunner.class)
public class EventListenerModuleTest {

    private Application app;
    private FragmentActivity activity;
    /**
     * A bare YuWebView as the activity's content, used by every test except the back-key one.
     */
    private YuWebView web;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        web = new YuWebView(activity);
        activity.setContentView(web);
    }

    /**
     * Idles the main looper so a reply posted there is evaluated, then returns the last evaluated
     * script, which is null if nothing was evaluated yet.
     */
    private static String call(YuWebView from, String action, String data, String cbid) {
        android.webkit.WebView sys = (android.webkit.WebView) from.getView();
        XapiCall bridge = (XapiCall) shadowOf(sys).getJavascriptInterface("__FOX_NATIVE_CALL__");
        bridge.call("EventListener", action, data, cbid);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(sys).getLastEvaluatedJavascript();
    }

    /**
     * Reads without idling; used after connectivityChangesTo, which idles itself, and after the
     * monitor callbacks, whose deliveries must therefore be synchronous.
     */
    private String last() {
        return shadowOf((android.webkit.WebView) web.getView()).getLastEvaluatedJavascript();
    }

    /**
     * Counts NetworkConnectChangedReceiver registrations on the application: one while any
     * netChange listener remains, none after the last is removed.
     */
    private int netReceivers() {
        int n = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver r = w.getBroadcastReceiver();
            if (r instanceof NetworkConnectChangedReceiver) {
                n++;
            }
        }
        return n;
    }

    private void connectivityChangesTo(int type, int subType) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, type, subtype, availability and state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void netChangeReachesListenersUntilTheLastIsRemoved() {
        // Adding sends no immediate reply; events later arrive on the listener's own callback id
        // with status 1 and message progress.
        assertNull(call(web, "addEventListener", "{\"eventName\":\"netChange\"}", "n1"));
        call(web, "addEventListener", "{\"eventName\":\"netChange\",\"isGlobal\":\"0\"}", "n2");
        // Two listeners share one receiver.
        assertEquals(1, netReceivers());

        connectivityChangesTo(ConnectivityManager.TYPE_WIFI, 0);
        // Only the last script is visible, so either listener may be the one seen; Wi-Fi gives
        // status 3 here and LTE mobile gives 2 below.
        assertTrue(last(), last().matches("window.__FOX_NATIVE_EVAL__\\('n[12]','1','progress','\\{\\\\\"status\\\\\":3\\}'\\)"));

        assertEquals("window.__FOX_NATIVE_EVAL__('r1','0','OK','{}')",
                call(web, "removeEventListener", "{\"eventName\":\"netChange\",\"callbackid\":\"n1\"}", "r1"));
        // Removing n1 replies OK with an empty object and leaves the receiver in place for n2,
        // which alone gets the next event.
        assertEquals(1, netReceivers());
        connectivityChangesTo(ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("window.__FOX_NATIVE_EVAL__('n2','1','progress','{\\\"status\\\":2}')", last());

        call(web, "removeEventListener", "{\"eventName\":\"netChange\",\"callbackid\":\"n2\"}", "r2");
        assertEquals(0, netReceivers());
    }

    @Test
    public void addErrors() {
        // Codes as asserted: an unknown event gives 69001, the same callback id added twice for
        // one event 69002, and isGlobal 2 gives 10003.
        assertTrue(call(web, "addEventListener", "{\"eventName\":\"noSuchEvent\"}", "x1")
                .startsWith("window.__FOX_NATIVE_EVAL__('x1','69001',"));
        call(web, "addEventListener", "{\"eventName\":\"backButton\"}", "x2");
        assertTrue(call(web, "addEventListener", "{\"eventName\":\"backButton\"}", "x2")
                .startsWith("window.__FOX_NATIVE_EVAL__('x2','69002',"));
        assertTrue(call(web, "addEventListener", "{\"eventName\":\"backButton\",\"isGlobal\":\"2\"}", "x3")
                .startsWith("window.__FOX_NATIVE_EVAL__('x3','10003',"));
        // Removal by callbackid alone, without eventName, cleans up x2.
        call(web, "removeEventListener", "{\"callbackid\":\"x2\"}", "x4");
    }

    @Test
    public void backKeyOfAWebScreen() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.EXTRA_KEY_START_URL, "http://127.0.0.1/p.html");
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebViewActivity screen = controller.get();
        // The screen's page is the first child of its webViewFl container.
        YuWebView page = (YuWebView) ((android.view.ViewGroup) screen.findViewById(com.torlario.mobile.webview.R.id.webViewFl)).getChildAt(0);
        call(page, "addEventListener", "{\"eventName\":\"backButton\"}", "k1");

        // onKeyDown is called directly; the listener then gets OK with an empty payload.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("window.__FOX_NATIVE_EVAL__('k1','0','OK','')",
                shadowOf((android.webkit.WebView) page.getView()).getLastEvaluatedJavascript());
        call(page, "removeEventListener", "{\"callbackid\":\"k1\"}", "k2");
    }

    @Test
    public void foregroundAndBackground() {
        // A fresh monitor is used, so delivery does not depend on which ActivityLifecycleMonitor
        // instance the app registered.
        ActivityLifecycleMonitor monitor = new ActivityLifecycleMonitor();
        call(web, "addEventListener", "{\"eventName\":\"background\",\"isGlobal\":\"0\"}", "b1");
        call(web, "addEventListener", "{\"eventName\":\"foreground\",\"isGlobal\":\"0\"}", "f1");

        monitor.onActivityStarted(activity);
        assertEquals("window.__FOX_NATIVE_EVAL__('f1','0','OK','')", last());
        monitor.onActivityStopped(activity);
        assertEquals("window.__FOX_NATIVE_EVAL__('b1','0','OK','')", last());
        call(web, "removeEventListener", "{\"callbackid\":\"b1\"}", "b2");
        call(web, "removeEventListener", "{\"callbackid\":\"f1\"}", "f2");
    }
}
