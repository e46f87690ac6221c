/*
 * Runs the fox.app shells under Robolectric against a local StubServer. MainActivity shows a
 * splash over a web view, with a debug dialog opened by shaking that loads a typed or saved
 * address. MainTabActivity shows a splash over tabs and a protocol dialog whose consent ends up in
 * local storage. CheckRootManager.checkSign shows a blocking dialog. waitFor and shake drive the
 * main looper so that delayed and posted work runs, and find searches a dialog's view tree for the
 * controls to tap.
 */
package fox.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obnozo.framework.facade.IStorageFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import fox.app.router.fragment.TabFragmentContainer;
import fox.app.startup.splash.SplashFragment;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.view.WebViewFragment;
import fox.testing.StubServer;

/**
 * The two framework shells of fox.app: splash over the web view (MainActivity) and splash over the tabs
 * (MainTabActivity), with the debug shake dialog that opens a typed or saved address.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellsTest {

    /**
     * Root URL of the stub server. It is shared by every test because the server is started once
     * per class.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        base = StubServer.start();
    }

    /**
     * Each round advances the looper clock by 50 ms and sleeps 50 ms of real time, so both delayed
     * messages and background threads make progress. After 20 s the assertion fails with the given
     * message.
     */
    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * Depth-first search that returns the first view of the given type, optionally with exactly
     * matching text. Text matching casts to TextView, so a text may only be given for TextView
     * types such as Button or EditText.
     */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static Dialog shake(SensorManager sm) {
        Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A single accelerometer event with these values goes to every registered listener. The
        // looper is then idled so the dialog it triggers is showing before the check.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s)
                .setValues(new float[]{20f, 0f, 9.8f}).setTimestamp(1).build());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog after the shake", d != null && d.isShowing());
        return d;
    }

    @Test
    public void webShellShowsSplashThenPageAndShakeOpensTypedThenSavedAddress() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added to the shadow SensorManager before the activity is built, so
        // getDefaultSensor finds one both for the screen and for shake.
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        FragmentManager fm = a.getSupportFragmentManager();
        assertTrue(fm.findFragmentById(R.id.splashContainer) instanceof SplashFragment);
        Fragment first = fm.findFragmentById(R.id.webViewContainer);
        assertTrue(first instanceof WebViewFragment);
        // The splash fragment leaves its container after a delay, while the web view fragment sits
        // beneath it from the start.
        waitFor("splash still there", () -> fm.findFragmentById(R.id.splashContainer) == null);

        String typed = base + "shell/typed.html";
        Dialog d = shake(sm);
        find(d.getWindow().getDecorView(), EditText.class, null).setText(typed);
        // Go closes the dialog and puts a new web view fragment loading the typed address in the
        // container. Both are checked after 300 ms of looper time.
        find(d.getWindow().getDecorView(), Button.class, "Go").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(!d.isShowing());
        WebViewFragment opened = (WebViewFragment) fm.findFragmentById(R.id.webViewContainer);
        assertNotSame(first, opened);
        assertEquals(typed, opened.getWebView().getmUrl());

        // the address was saved: the next shake (at least 1 s later) lists it, a tap opens it again
        Thread.sleep(1100);
        // The sleep spaces the two shakes more than a second apart in real time. The saved address
        // then appears as a TextView whose text is the URL, and tapping it opens yet another
        // fragment.
        Dialog d2 = shake(sm);
        TextView saved = find(d2.getWindow().getDecorView(), TextView.class, typed);
        assertNotNull("saved address not listed", saved);
        saved.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        WebViewFragment again = (WebViewFragment) fm.findFragmentById(R.id.webViewContainer);
        assertNotSame(opened, again);
        assertEquals(typed, again.getWebView().getmUrl());

        // a recreated screen sets the helper up again: a shake still opens one dialog
        controller.recreate();
        // Comparing the shown-dialog count before and after one shake checks that a recreated
        // screen opens exactly one dialog, not one per earlier setup.
        Thread.sleep(1100);
        int shown = ShadowDialog.getShownDialogs().size();
        shake(sm);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tabShellShowsSplashThenTabsAndProtocolWhoseConsentIsUploaded() throws Exception {
        // The consent upload goes through the gateway, so the gateway is pointed at the stub
        // server and the config reloaded before the activity starts.
        System.setProperty("config.address_gateway", base + "yump-mgw/");
        ConfigPreference.getInstance().init();
        MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        FragmentManager fm = a.getSupportFragmentManager();
        assertTrue(fm.findFragmentById(R.id.splashContainer) instanceof SplashFragment);
        TabFragmentContainer tabs = (TabFragmentContainer) fm.findFragmentById(R.id.mainFragmentContainer);
        waitFor("splash still there", () -> fm.findFragmentById(R.id.splashContainer) == null);
        assertTrue(fm.findFragmentByTag("MAIN_FRAGMENT").isVisible());

        // The protocol dialog is a DialogFragment tagged protocolModeDialog in the tab container's
        // child fragment manager. Tapping positive must leave authFlag and agree at "1" in local
        // storage. The test waits for authFlag because it is set only after the upload.
        DialogFragment protocol = (DialogFragment) tabs.getChildFragmentManager().findFragmentByTag("protocolModeDialog");
        assertNotNull("protocol dialog not shown", protocol);
        ((AlertDialog) protocol.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        IStorageFactory storage = ModuleRouterManager.getStorage();
        waitFor("consent not uploaded", () -> "1".equals(storage.getLocalStorage().get("authFlag")));
        assertEquals("1", storage.getLocalStorage().get("agree"));
    }

    @Test
    public void signatureCheckBlocksWithAnExitDialogWhenTheCertificateDoesNotMatch() throws Exception {
        // A plain FragmentActivity is enough as host. The check is expected to find a certificate
        // that does not match and to show a non-cancelable dialog carrying the check-sign message.
        androidx.fragment.app.FragmentActivity a = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        fox.app.checkroot.CheckRootManager.checkSign(a);
        waitFor("no dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(find(d.getWindow().getDecorView(), TextView.class, a.getString(R.string.dialog_check_sign_message)));
        assertTrue(!shadowOf(d).isCancelable());
    }
}
