// Stand-in for the Baidu Map SDK (not served by any registry): the map view. It draws no tiles:
// a plain background with the circle and marker overlays and the user's position placed by the
// map status, and it pans the centre when dragged.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean scaleControl = true, zoomControls = true, resumed;
    private float lastX, lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xEE, 0xEB, 0xE3));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Both control flags are only stored; unlike the SDK's MapView, no scale bar or zoom buttons
     * are ever drawn.
     */
    public void showScaleControl(boolean show) {
        scaleControl = show;
    }

    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    /**
     * These lifecycle calls only flip a flag that nothing reads; drawing and dragging go on while
     * paused.
     */
    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a one-finger drag is handled; there is no pinch zoom, rotation or tilt, which the
        // SDK's view supports.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                map.dragStart();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                map.drag(event.getX() - lastX, event.getY() - lastY, event.getActionMasked() == MotionEvent.ACTION_UP);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double mpp = map.metresPerPixel();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay.options instanceof CircleOptions) {
                CircleOptions c = (CircleOptions) overlay.options;
                float[] p = toPixel(c.center, mpp);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(c.fillColor);
                canvas.drawCircle(p[0], p[1], (float) (c.radius / mpp), paint);
                if (c.stroke != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(c.stroke.strokeWidth);
                    paint.setColor(c.stroke.color);
                    canvas.drawCircle(p[0], p[1], (float) (c.radius / mpp), paint);
                }
            } else if (overlay instanceof Marker) {
                // A marker is drawn as a fixed red dot; its icon, yOffset and zIndex are ignored,
                // whereas the SDK draws the icon.
                float[] p = toPixel(((Marker) overlay).getPosition(), mpp);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.RED);
                canvas.drawCircle(p[0], p[1], 12, paint);
            }
        }
        MyLocationData me = map.getLocationData();
        if (me != null && map.isMyLocationEnabled()) {
            float[] p = toPixel(new LatLng(me.latitude, me.longitude), mpp);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            canvas.drawCircle(p[0], p[1], 14, paint);
        }
    }

    private float[] toPixel(LatLng point, double mpp) {
        LatLng t = map.target();
        double dx = (point.longitude - t.longitude) * 111319.49 * Math.cos(Math.toRadians(t.latitude)) / mpp;
        double dy = (t.latitude - point.latitude) * 111319.49 / mpp;
        return new float[]{(float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy)};
    }
}
