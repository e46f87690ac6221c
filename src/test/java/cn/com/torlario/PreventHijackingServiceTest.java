/*
 * Checks that launching SplashActivity starts PreventHijackingService, and that the service shows
 * one toast each time another app comes to the foreground, not one per check. The helpers fake the
 * foreground app through the shadow ActivityManager's process list. They advance the main looper
 * in whole seconds.
 */
package cn.com.torlario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import cn.com.torlario.yuoa.SplashActivity;

/**
 * The launcher starts the anti-hijacking service; it toasts once per stay of another app on top.
 */
@RunWith(RobolectricTestRunner.class)
public class PreventHijackingServiceTest {

    /**
     * Reports only this app's own process. It is marked foreground when pkg is this package and
     * cached otherwise, so any other name simply means this app is not on top.
     */
    private static void top(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        own.importance = pkg.equals(app.getPackageName()) ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(own));
    }

    private static void seconds(int n) {
        // The extra 10 ms lets a task scheduled exactly n seconds ahead run inside the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000L * n + 10));
    }

    @Test
    public void startedByLauncherAndToastsOncePerStayOfAnotherApp() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).create();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PreventHijackingService.class.getName(), started.getComponent().getClassName());

        top("com.other.app");
        // The service is built from the same intent the launcher started, then given a single
        // start command.
        Robolectric.buildService(PreventHijackingService.class, started).create().startCommand(0, 1);
        seconds(1);
        assertEquals(1, ShadowToast.shownToastCount());
        String label = app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
        assertEquals(label + "已进入后台运行", ShadowToast.getTextOfLatestToast());
        // Two more seconds pass with the other app still on top, and the count stays at 1, so the
        // warning is not repeated during one stay.
        seconds(2);
        assertEquals(1, ShadowToast.shownToastCount());

        // One second back in the foreground ends the stay, so leaving again produces the second
        // toast.
        top(app.getPackageName());
        seconds(1);
        top("com.other.app");
        seconds(1);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
