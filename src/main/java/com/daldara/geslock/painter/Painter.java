/*
 * Base for point styles. It holds the three colors GestureLockView pushes in through setColors and
 * exposes the press color used for connecting lines. Subclasses do the point drawing.
 */
package com.daldara.geslock.painter;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.daldara.geslock.GestureLockView;

/**
 * 手势点的绘制样式
 */
public abstract class Painter {

    protected int normalColor;
    protected int pressColor;
    protected int errorColor;

    public void setColors(int normalColor, int pressColor, int errorColor) {
        this.normalColor = normalColor;
        this.pressColor = pressColor;
        this.errorColor = errorColor;
    }

    public int getPressColor() {
        return pressColor;
    }

    /** 未选中的点 */
    public abstract void drawNormalPoint(GestureLockView.Point point, Canvas canvas, Paint paint);

    /** 已选中的点，scale 为选中动画进度（0-1） */
    public abstract void drawPressPoint(GestureLockView.Point point, Canvas canvas, Paint paint, float scale);
}
