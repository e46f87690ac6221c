/*
 * Draws unselected points as thin rings. Selected points get a faint scaled disc, a ring and a
 * solid center dot.
 */
package com.daldara.geslock.painter;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.daldara.geslock.GestureLockView;

/**
 * 京东金融样式：未选中为细圆环，选中为浅色圆面加实心圆心
 */
public class JDFinancePainter extends Painter {

    @Override
    public void drawNormalPoint(GestureLockView.Point point, Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(normalColor);
        canvas.drawCircle(point.x, point.y, point.radius, paint);
    }

    @Override
    public void drawPressPoint(GestureLockView.Point point, Canvas canvas, Paint paint, float scale) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressColor);
        // Alpha is set after setColor, which replaces alpha with the color's own; 40 out of 255
        // gives the faint fill.
        paint.setAlpha(40);
        canvas.drawCircle(point.x, point.y, point.radius * scale, paint);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawCircle(point.x, point.y, point.radius * scale, paint);
        paint.setStyle(Paint.Style.FILL);
        // The center dot uses the unscaled radius, so only the disc and the ring grow during the
        // press animation.
        canvas.drawCircle(point.x, point.y, point.radius / 3f, paint);
    }
}
