/*
 * Clips the plain ImageView drawing to the circle inscribed in the view, with a radius of half the
 * shorter side. The path is recomputed on every draw.
 */
package com.daldara.geslock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像/Logo
 */
public class GesCircleImageView extends ImageView {

    private final Path clipPath = new Path();

    public GesCircleImageView(Context context) {
        super(context);
    }

    public GesCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // save/restore confines the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
