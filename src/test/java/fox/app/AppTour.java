package fox.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import cn.com.torlario.yuoa.login.LoginActivity;

import fox.core.protocol.R;
import fox.testing.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README "Start"): runs the app under Robolectric from the manifest's launcher against the
 * stand-in server and follows the activities it starts, a few steps. For each screen it writes
 * target/tour/NN-Activity.png (and NN-Activity-dialogK.png per dialog shown) plus a line in target/tour/tour.txt
 * (the build directory's tour/ folder).
 * Not a test (surefire's default includes skip it): mvn -B test -Dtest=AppTour -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {

    /** How many screens the tour follows. */
    private static final int MAX_SCREENS = 6;
    /** How long it waits on a screen for the next one (background work such as the engine boot). */
    private static final long WAIT_MS = 8000;

    /** tour/ beside test-classes in the build directory (target/tour by default). */
    private static final File OUT = outDir();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void tour() throws Exception {
        OUT.mkdirs();
        for (File old : OUT.listFiles()) {
            old.delete();
        }
        // MainApplication has started (attachBaseContext, onCreate) before this runs.
        Application app = RuntimeEnvironment.getApplication();
        List<String> lines = new ArrayList<>();
        lines.add("application " + app.getClass().getName());

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            Activity activity = start(intent);
            Intent next = waitForNext(activity);
            lines.add(capture(screen, activity));
            intent = next;
        }
        try (FileWriter writer = new FileWriter(new File(OUT, "tour.txt"))) {
            for (String line : lines) {
                writer.write(line + "\n");
            }
        }
        for (String line : lines) {
            System.out.println("tour: " + line);
        }
    }

    private static File outDir() {
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path", ""));
        for (String entry : classPath.split(File.pathSeparator)) {
            if (entry.endsWith("test-classes")) {
                return new File(new File(entry).getParentFile(), "tour");
            }
        }
        return new File("target/tour");
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the screen starts another activity, or WAIT_MS passes. */
    private static Intent waitForNext(Activity activity) throws InterruptedException, IOException {
        if (activity instanceof LoginActivity) {
            // the login screen: capture it, then sign in as a user the stand-in server ships
            png(activity.getWindow().getDecorView(), new File(OUT, "LoginActivity-empty.png"));
            ((EditText) activity.findViewById(cn.com.torlario.yuoa.R.id.tv_user_name)).setText("zhangsan");
            ((EditText) activity.findViewById(cn.com.torlario.yuoa.R.id.tv_pwd)).setText("123456");
            ((RadioButton) activity.findViewById(cn.com.torlario.yuoa.R.id.radio_btn)).setChecked(true);
            activity.findViewById(cn.com.torlario.yuoa.R.id.login_in_btn).performClick();
        }
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            // the clock moves with the wait, so delayed steps (the splash's 500 ms before login) run
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(R.id.tv_privacy) != null) {
                // the launch's privacy consent: capture it, then agree as a user would
                png(dialog.getWindow().getDecorView(), new File(OUT, activity.getClass().getSimpleName() + "-consent.png"));
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** Writes the screen (and each dialog shown on it) as PNG; returns its line. */
    private static String capture(int screen, Activity activity) throws IOException {
        String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
        png(activity.getWindow().getDecorView(), new File(OUT, name + ".png"));
        StringBuilder line = new StringBuilder(name).append(' ').append(activity.getClass().getName())
                .append(activity.isFinishing() ? " (finished)" : "").append(" dialogs:");
        int k = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                k++;
                png(dialog.getWindow().getDecorView(), new File(OUT, name + "-dialog" + k + ".png"));
                line.append(' ').append(dialog.getClass().getName());
            }
        }
        if (k == 0) {
            line.append(" none");
        }
        return line.toString();
    }

    private static void png(View view, File file) throws IOException {
        int width = view.getWidth() > 0 ? view.getWidth() : 1080;
        int height = view.getHeight() > 0 ? view.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
