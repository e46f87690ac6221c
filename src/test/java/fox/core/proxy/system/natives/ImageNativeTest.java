/*
 * Writes a black 200×100 PNG into the cache directory and runs addWatermark through
 * YUModuleManager under the WaterMark module name. It checks that the reply is status 0 with the
 * same path and that the file now holds a bright red pixel. Two direct ImageNative calls follow on
 * the same callback, so their replies are calls 1 and 2. NATIVE graphics mode gives bitmaps real
 * pixels for drawing, encoding and decoding.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import fox.core.proxy.proxycall.YUModuleManager;
import fox.testing.RecordingCallback;

/**
 * The image module (the bridge's WaterMark) writes watermark lines onto the picture file; a missing path or list is an error "2".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageNativeTest {

    @Test
    public void addWatermarkDrawsTheLinesIntoTheFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap black = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // A black picture has red 0 everywhere, so any pixel with red above 128 must come from
        // drawn text.
        black.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(file)) {
            black.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecordingCallback cb = new RecordingCallback();
        // as a page calls it: the WaterMark module routed to /obnozo_watermark/watermark
        YUModuleManager.getInstance().callNativeModule("WaterMark", "addWatermark", "{\"watermarks\":[\"2026-12-17\",\"OA\"],\"path\":\""
                + file.getAbsolutePath() + "\",\"fontSize\":30}", cb);
        assertEquals(cb.calls().get(0).toString(), "0", cb.calls().get(0).status);
        // The payload is the input path, so the marked picture replaces the original file.
        assertEquals(file.getAbsolutePath(), cb.calls().get(0).payload);
        Bitmap marked;
        try (FileInputStream in = new FileInputStream(file)) {
            marked = BitmapFactory.decodeStream(in);
        }
        boolean drawn = false;
        // The scan covers rows 0 to 69 and columns 10 to 189, and stops at the first pixel whose
        // red value is above 128.
        for (int y = 0; y < 70 && !drawn; y++) {
            for (int x = 10; x < 190 && !drawn; x++) {
                drawn = Color.red(marked.getPixel(x, y)) > 128;
            }
        }
        assertTrue("no watermark in the picture", drawn);

        // An empty path is answered with status 2 and "file not exist"; a call without watermarks
        // also gets 2.
        new ImageNative().call("addWatermark", "{\"watermarks\":[\"OA\"],\"path\":\"\"}", cb);
        new ImageNative().call("addWatermark", "{\"path\":\"" + file.getAbsolutePath() + "\"}", cb);
        assertEquals("file not exist", cb.calls().get(1).message);
        assertEquals("2", cb.calls().get(1).status);
        assertEquals("2", cb.calls().get(2).status);
    }
}
