/*
 * Opens the signature pad through the Router module's openNativePage, draws one stroke on it and
 * presses OK. It then checks that the activity finishes with RESULT_OK, returns the target path
 * under "result", and has written a PNG with dark pixels in it. NATIVE graphics mode rasterises
 * the drawing, so the saved bitmap's pixels can be read back.
 */
package fox.core.ext.writepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import fox.core.ext.R;
import fox.core.proxy.proxycall.YUModuleManager;
import fox.testing.RecordingCallback;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The signature pad as the Router module's openNativePage opens it: draw, OK saves the drawing to the given path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WritePadActivityTest {

    @Test
    public void drawingIsSavedToThePath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A resumed host activity is set up first; the pad itself is then started through the
        // application, so its intent is read from shadowOf(app).
        Robolectric.buildActivity(Activity.class).setup();
        File target = new File(app.getFilesDir(), "sign/sign.png");
        RecordingCallback open = new RecordingCallback();
        YUModuleManager.getInstance().callNativeModule("Router", "openNativePage",
                "{\"className\":\"WritePadActivity\",\"params\":{\"width\":\"100%\",\"height\":\"50%\",\"path\":\"" + target + "\"}}", open);
        // openNativePage answers 0 as soon as the page is started, before anything is drawn.
        assertEquals("0", open.first().status);
        Intent started = shadowOf(app).getNextStartedActivity();

        // visible() attaches the window, so the pad gets a size to draw into.
        WritePadActivity pad = Robolectric.buildActivity(WritePadActivity.class, started).setup().visible().get();
        FrameLayout frame = pad.findViewById(R.id.tablet_view);
        WritePad writePad = (WritePad) frame.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Down at (10,10), a move to (60,40), then up there: a single diagonal stroke sent
        // straight to the pad view.
        writePad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        writePad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        writePad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // OK saves the drawing to the target path and finishes with the path as its result.
        pad.findViewById(R.id.tablet_ok).performClick();

        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        assertEquals(target.getPath(), shadowOf(pad).getResultIntent().getStringExtra("result"));
        byte[] png = java.nio.file.Files.readAllBytes(target.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertTrue(saved.getWidth() > 1);
        boolean inked = false;
        // The scan stops at the first pixel whose red channel is below 128; a save holding only
        // the white background leaves inked false.
        for (int x = 0; x < saved.getWidth() && !inked; x++) {
            for (int y = 0; y < saved.getHeight() && !inked; y++) {
                inked = Color.red(saved.getPixel(x, y)) < 128; // black ink on the white pad
            }
        }
        assertTrue("the stroke is in the saved picture", inked);
    }
}
