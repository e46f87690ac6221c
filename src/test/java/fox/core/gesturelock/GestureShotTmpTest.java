package fox.core.gesturelock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import fox.core.gesturelock.activity.GestureLockSettingActivity;
import fox.core.gesturelock.lock.GestureLockLayout;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureShotTmpTest {
    @Test
    public void shot() throws Exception {
        Intent intent = new Intent().putExtra("params", "{\"unlockType\":\"2\",\"userIdentify\":\"x\"}");
        GestureLockSettingActivity a = Robolectric.buildActivity(GestureLockSettingActivity.class, intent).setup().get();
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        GestureLockLayout layout = a.findViewById(fox.core.gesturelock.R.id.lockView);
        int[] dots = {1, 2, 5, 4};
        for (int i = 0; i < dots.length; i++) {
            View d = layout.getChildAt(dots[i] - 1);
            layout.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? 0 : 2, (d.getLeft() + d.getRight()) / 2f, (d.getTop() + d.getBottom()) / 2f, 0));
        }
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/h13_set.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
