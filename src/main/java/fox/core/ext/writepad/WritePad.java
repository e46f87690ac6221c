/*
 * Implements a drawing surface. Finger strokes are collected into a Path, shown live on the
 * SurfaceView, and committed into an off-screen white bitmap when the finger lifts. The bitmap and
 * its canvas are shared state. onSizeChanged replaces them with a copy sized to the view, the
 * touch handler and clear draw into them, and drawCanvas composes the bitmap plus the unfinished
 * path onto the surface. getCacheBitmap hands that bitmap out for saving.
 */
package fox.core.ext.writepad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import fox.core.util.DisplayUtil;

public class WritePad extends SurfaceView {
    /**
     * Last point added to the path, used as the control point of the next curve.
     */
    private float mX, mY;
    private Path path;
    /**
     * Dirty region: left and top are fixed at the touch-down point, while right and bottom follow
     * the latest point.
     */
    private Rect refreshRect = new Rect();
    private Paint paint;
    private Bitmap cacheBitmap = null;
    private Canvas cacheCanvas = null;
    private SurfaceHolder sfh;

    public WritePad(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);

        int w = DisplayUtil.getScreenWidth();
        int h = DisplayUtil.getScreenHeight();

        int n = w > h ? w : h;

        // Stroke width scales with the longer screen side at 6 px per 800, so a 1920 px side gives
        // 14.4 px.
        paint.setStrokeWidth((float) (n * 6.0 / 800));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);

        path = new Path();
        // A 1x1 placeholder keeps the cache non-null before the first layout, and onSizeChanged
        // replaces it.
        cacheBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        cacheCanvas.drawColor(Color.WHITE);

        sfh = this.getHolder();
        // Places the surface above its window and makes it translucent.
        setZOrderOnTop(true);
        sfh.setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final int oldW, final int oldH) {
        // Old content is copied at the origin onto a white bitmap of the new size, so a larger
        // view keeps the drawing and a smaller one crops it. The old bitmap is recycled only after
        // the copy.
        final Bitmap temp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas tempCanvas = new Canvas();
        tempCanvas.setBitmap(temp);
        tempCanvas.drawColor(Color.WHITE);

        if (cacheBitmap != null) {
            tempCanvas.drawBitmap(cacheBitmap, 0, 0, paint);
            cacheBitmap.recycle();
        }

        cacheBitmap = temp;
        cacheCanvas = tempCanvas;
    }

    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                mX = x;
                mY = y;
                refreshRect.set((int) x, (int) y, (int) x, (int) y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                float previousX = mX;
                float previousY = mY;
                float dx = Math.abs(x - previousX);
                float dy = Math.abs(y - previousY);
                // Moves under 3 px on both axes add nothing, and mX/mY stay put so that small
                // moves accumulate. Each curve runs to the midpoint, with the previous point as
                // control: going from (10,10) to (20,14) adds quadTo(10,10,15,12).
                if (dx >= 3 || dy >= 3) {
                    float cX = (x + previousX) / 2;
                    float cY = (y + previousY) / 2;
                    path.quadTo(previousX, previousY, cX, cY);
                    mX = x;
                    mY = y;
                }
                drawCanvas();
                refreshRect.set(refreshRect.left, refreshRect.top, (int) x, (int) y);
                invalidate(refreshRect);
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger commits the stroke to the cache bitmap, and the next stroke
                // starts from an empty path.
                cacheCanvas.drawPath(path, paint);
                path.reset();
                invalidate();
                break;
        }
        return true;
    }

    private void drawCanvas() {
        Canvas canvas = null;
        try {
            // lockCanvas may return null, and then nothing is drawn.
            canvas = sfh.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.WHITE);
                if(cacheBitmap != null)
                    canvas.drawBitmap(cacheBitmap, 0, 0, paint);
                canvas.drawPath(path, paint);
            }
        } catch (Exception e) {
            if(canvas == null)
                return;
        } finally {
            // The canvas is unlocked only when it was locked, even after an exception, so the
            // surface is not left locked.
            if (canvas != null)
                sfh.unlockCanvasAndPost(canvas);
        }
    }

    public void clear() {
        if (cacheCanvas == null) {
            return;
        }
        // Wipes both the pending stroke and the committed strokes, then repaints the surface.
        path.reset();
        cacheCanvas.drawColor(Color.WHITE);
        drawCanvas();
    }

    /**
     * Returns the live cache bitmap, not a copy, so later strokes and a resize that recycles it
     * affect what the caller holds.
     */
    public Bitmap getCacheBitmap() {
        return cacheBitmap;
    }
}
