/*
 * An ImageButton whose rotate sets the view rotation to degrees modulo 360. A negative input stays
 * negative; for example, -450 becomes -90.
 */
package fox.core.ext.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 圆形按钮：图标随设备方向反向旋转
 */
public class CircleButton extends ImageButton {

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void rotate(int degrees) {
        setRotation(degrees % 360);
    }
}
