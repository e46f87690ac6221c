// Stand-in for the Baidu Map SDK (not served by any registry): the map controller of a MapView.
// No tiles are drawn; it keeps the status (centre, zoom, visible box from the view size), the
// overlays and the user's position, and reports status changes to the listener on a later
// main-loop turn, as the SDK's render thread does.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    /** Metres per pixel at zoom level 18; each level down doubles it. */
    private static final double METRES_PER_PIXEL_Z18 = 1.0;
    private static final double METRES_PER_DEGREE = 111319.49;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12f, null);
    private OnMapStatusChangeListener statusListener;
    private boolean myLocationEnabled, indoorEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setIndoorEnable(boolean enabled) {
        indoorEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
        view.invalidate();
    }

    public void removeOverLays(List<Overlay> list) {
        for (Overlay overlay : new ArrayList<>(list)) {
            removeOverlay(overlay);
        }
    }

    /** The overlays now on the map (host view of what the SDK draws). */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    MyLocationData getLocationData() {
        return myLocationData;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    MapStatus getMapStatus() {
        return withBound(status.target, status.zoom);
    }

    /** Applies the change and tells the listener registered at that time, on a later turn. */
    public void setMapStatus(MapStatusUpdate update) {
        status = withBound(update.target != null ? update.target : status.target, update.zoom);
        handler.post(() -> {
            MapStatus now = getMapStatus();
            if (statusListener != null) {
                statusListener.onMapStatusChangeStart(now, 3);
                statusListener.onMapStatusChangeStart(now);
                statusListener.onMapStatusChange(now);
                statusListener.onMapStatusChangeFinish(now);
            }
            view.invalidate();
        });
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            handler.post(callback::onMapLoaded);
        }
    }

    // --- used by MapView for drawing and drag gestures ---

    double metresPerPixel() {
        return METRES_PER_PIXEL_Z18 * Math.pow(2, 18 - status.zoom);
    }

    LatLng target() {
        return status.target;
    }

    /** Moves the centre by a drag of (dx, dy) pixels; finish ends the gesture. */
    void drag(float dx, float dy, boolean finish) {
        if (!uiSettings.scroll) {
            return;
        }
        double mpp = metresPerPixel();
        LatLng t = status.target;
        double lat = t.latitude + dy * mpp / METRES_PER_DEGREE;
        double lon = t.longitude - dx * mpp / (METRES_PER_DEGREE * Math.cos(Math.toRadians(t.latitude)));
        status = withBound(new LatLng(lat, lon), status.zoom);
        if (statusListener != null) {
            MapStatus now = getMapStatus();
            statusListener.onMapStatusChange(now);
            if (finish) {
                statusListener.onMapStatusChangeFinish(now);
            }
        }
        view.invalidate();
    }

    void dragStart() {
        if (statusListener != null && uiSettings.scroll) {
            MapStatus now = getMapStatus();
            statusListener.onMapStatusChangeStart(now, 1);
            statusListener.onMapStatusChangeStart(now);
        }
    }

    /** The box the view shows around target at zoom. */
    private MapStatus withBound(LatLng target, float zoom) {
        int w = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int h = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        double mpp = METRES_PER_PIXEL_Z18 * Math.pow(2, 18 - zoom);
        double dLat = h / 2.0 * mpp / METRES_PER_DEGREE;
        double dLon = w / 2.0 * mpp / (METRES_PER_DEGREE * Math.cos(Math.toRadians(target.latitude)));
        LatLngBounds bound = new LatLngBounds(new LatLng(target.latitude - dLat, target.longitude - dLon),
                new LatLng(target.latitude + dLat, target.longitude + dLon));
        return new MapStatus(target, zoom, bound);
    }
}
