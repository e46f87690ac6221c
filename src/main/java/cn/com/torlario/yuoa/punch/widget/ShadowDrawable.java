/*
 * Draws a filled rounded rectangle or circle with a blurred shadow, inset inside its bounds so the
 * shadow fits. setShadowDrawable builds one, switches the view to a software layer and installs it
 * as the background. The inner rectangle is recomputed on each bounds change, and each shape is
 * drawn twice: shadow paint first, then plain paint on top.
 */
package cn.com.torlario.yuoa.punch.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 带阴影的背景（圆角矩形或圆形），阴影需要软件绘制层
 */
public class ShadowDrawable extends Drawable {
    public static final int SHAPE_ROUND = 1;
    public static final int SHAPE_CIRCLE = 2;

    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Any shape value other than SHAPE_CIRCLE, not only SHAPE_ROUND, is drawn as a rounded
     * rectangle.
     */
    private final int shape, shapeRadius, shadowRadius, offsetX, offsetY;
    private final RectF rect = new RectF();

    private ShadowDrawable(int shape, int bgColor, int shapeRadius, int shadowColor, int shadowRadius, int offsetX, int offsetY) {
        this.shape = shape;
        this.shapeRadius = shapeRadius;
        this.shadowRadius = shadowRadius;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // The shadow paint also fills with the background colour, because setShadowLayer only
        // casts a shadow from what that paint actually draws.
        shadowPaint.setColor(bgColor);
        shadowPaint.setShadowLayer(shadowRadius, offsetX, offsetY, shadowColor);
        bgPaint.setColor(bgColor);
    }

    public static void setShadowDrawable(View view, int shape, int bgColor, int shapeRadius, int shadowColor,
                                         int shadowRadius, int offsetX, int offsetY) {
        ShadowDrawable drawable = new ShadowDrawable(shape, bgColor, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(drawable);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Insets by shadowRadius on every side and shifts against the offset, so the offset shadow
        // stays inside the bounds. Bounds 0,0,200,100 with shadowRadius 10 and offsetY 5 give
        // 10,5,190,85. The shadow then lands at 10,10,190,90, and the blur widens it back to the
        // edges.
        rect.set(bounds.left + shadowRadius - offsetX, bounds.top + shadowRadius - offsetY,
                bounds.right - shadowRadius - offsetX, bounds.bottom - shadowRadius - offsetY);
    }

    @Override
    public void draw(Canvas canvas) {
        if (shape == SHAPE_CIRCLE) {
            // Uses the shorter side, so a non-square rectangle gets a circle centred inside it.
            float r = Math.min(rect.width(), rect.height()) / 2;
            canvas.drawCircle(rect.centerX(), rect.centerY(), r, shadowPaint);
            canvas.drawCircle(rect.centerX(), rect.centerY(), r, bgPaint);
        } else {
            canvas.drawRoundRect(rect, shapeRadius, shapeRadius, shadowPaint);
            canvas.drawRoundRect(rect, shapeRadius, shapeRadius, bgPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        shadowPaint.setAlpha(alpha);
        bgPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shadowPaint.setColorFilter(colorFilter);
        bgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
