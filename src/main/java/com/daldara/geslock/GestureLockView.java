/*
 * Lays nine touch points out as a centered 3x3 grid and turns a touch sequence into the ordered
 * list of points hit. It draws the connecting lines and each point through a pluggable Painter.
 * onSizeChanged computes the point positions. onTouchEvent calls hitTest on each event, and each
 * call appends at most one new point. result() joins the hit indices for the listener's onProgress
 * and onComplete calls. Colors are kept here and pushed into the painter by applyColors whenever a
 * color or the painter changes.
 */
package com.daldara.geslock;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daldara.geslock.listener.OnGestureLockListener;
import com.daldara.geslock.painter.JDFinancePainter;
import com.daldara.geslock.painter.Painter;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 手势密码视图。手指依次经过的点序号（0-8，从左上开始按行）连成结果字符串，
 * 抬起时通过 OnGestureLockListener.onComplete 返回；clearView 清除本次绘制。
 */
public class GestureLockView extends View {

    /** 手势点 */
    public static class Point {
        public float x;
        public float y;
        public float radius;
        public int index;
        /**
         * Draw scale for the press animation; it stays 1 unless useAnim is on.
         */
        float scale = 1f;
    }

    private final Point[] points = new Point[9];
    /**
     * Points in the order they were hit. Each point appears at most once, because hitTest skips
     * points already in this list.
     */
    private final List<Point> selected = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Painter painter = new JDFinancePainter();
    private OnGestureLockListener listener;
    private int normalColor = 0xFFB0BEC5;
    private int pressColor = 0xFF2F7BEB;
    private int errorColor = 0xFFE53935;
    private boolean useAnim;
    /**
     * Line width in dp, converted to pixels in onDraw.
     */
    private int lineThickness = 3;
    /**
     * Last touch position. hitTest uses it, and so does the line that follows the finger while
     * drawing is true.
     */
    private float touchX;
    private float touchY;
    private boolean drawing;

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point();
            points[i].index = i;
        }
        // Pushes the default colors into the default painter.
        applyColors();
    }

    public void setPainter(Painter painter) {
        this.painter = painter;
        // Re-sending the colors lets a newly set painter draw with the colors already configured
        // here.
        applyColors();
    }

    public void setGestureLockListener(OnGestureLockListener listener) {
        this.listener = listener;
    }

    public void setNormalColor(int color) {
        normalColor = color;
        applyColors();
    }

    public void setPressColor(int color) {
        pressColor = color;
        applyColors();
    }

    public void setErrorColor(int color) {
        errorColor = color;
        applyColors();
    }

    public void setUseAnim(boolean useAnim) {
        this.useAnim = useAnim;
    }

    public void setLineThickness(int dp) {
        lineThickness = dp;
    }

    /** 清除已连接的点 */
    public void clearView() {
        // Also clears the in-progress flag, so onDraw stops drawing the line to the finger.
        selected.clear();
        drawing = false;
        invalidate();
    }

    private void applyColors() {
        painter.setColors(normalColor, pressColor, errorColor);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The grid is a square of the shorter side, centered. For 900x1200 the cell is 300, left
        // is 0 and top is 150, so point 4 sits at (450, 600) with radius 90.
        float cell = Math.min(w, h) / 3f;
        float left = (w - cell * 3) / 2f;
        float top = (h - cell * 3) / 2f;
        for (int i = 0; i < points.length; i++) {
            // i % 3 gives the column and i / 3 the row, so indices run left to right across a row,
            // then down to the next row.
            points[i].x = left + cell * (i % 3 + 0.5f);
            points[i].y = top + cell * (i / 3 + 0.5f);
            points[i].radius = cell * 0.3f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch discards the previous pattern before the first hit test.
                clearView();
                drawing = true;
                if (listener != null) {
                    listener.onStarted();
                }
                hitTest();
                break;
            case MotionEvent.ACTION_MOVE:
                hitTest();
                break;
            // Up and cancel both finish the gesture: one last hit test, then onComplete unless no
            // point was hit.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hitTest();
                drawing = false;
                invalidate();
                if (listener != null && !selected.isEmpty()) {
                    listener.onComplete(result());
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true for every action keeps this view receiving the rest of the gesture.
        return true;
    }

    private void hitTest() {
        for (Point p : points) {
            // Skipping points already used means a pattern can never revisit a point.
            if (selected.contains(p)) {
                continue;
            }
            float dx = touchX - p.x;
            float dy = touchY - p.y;
            // A hit is a squared distance within the squared radius, so no square root is taken.
            // Only touch positions are tested. A finger that jumps from 0 to 2 between events
            // without entering point 1's circle therefore yields "02".
            if (dx * dx + dy * dy <= p.radius * p.radius) {
                selected.add(p);
                startPressAnim(p);
                if (listener != null) {
                    listener.onProgress(result());
                }
                // Returning after the first hit adds at most one point per touch event.
                return;
            }
        }
    }

    private void startPressAnim(final Point p) {
        if (!useAnim) {
            p.scale = 1f;
            return;
        }
        // Scales the pressed point from 60% to full size over 150 ms, redrawing on each frame.
        ValueAnimator animator = ValueAnimator.ofFloat(0.6f, 1f);
        animator.setDuration(150);
        animator.addUpdateListener(a -> {
            p.scale = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private String result() {
        StringBuilder sb = new StringBuilder();
        for (Point p : selected) {
            // Indices are appended as digits, so hits on 0, 1, 2 and 4 give "0124".
            sb.append(p.index);
        }
        return sb.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!selected.isEmpty()) {
            paint.setStyle(Paint.Style.STROKE);
            // Converts dp to pixels: 3 dp at density 2.0 gives 6 px.
            paint.setStrokeWidth(lineThickness * getResources().getDisplayMetrics().density);
            paint.setColor(painter.getPressColor());
            for (int i = 1; i < selected.size(); i++) {
                Point a = selected.get(i - 1);
                Point b = selected.get(i);
                canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            }
            // While the finger is down, an extra line runs from the last hit point to the current
            // touch position.
            if (drawing) {
                Point last = selected.get(selected.size() - 1);
                canvas.drawLine(last.x, last.y, touchX, touchY, paint);
            }
        }
        // Points are drawn after the lines, so they cover the line ends.
        for (Point p : points) {
            if (selected.contains(p)) {
                painter.drawPressPoint(p, canvas, paint, p.scale);
            } else {
                painter.drawNormalPoint(p, canvas, paint);
            }
        }
    }
}
