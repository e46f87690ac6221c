// Stand-in for the Baidu Map SDK (not served by any registry): gesture and control switches.
package com.baidu.mapapi.map;

public final class UiSettings {
    /**
     * Only scroll is read, by BaiduMap.drag; the other gestures and the compass do not exist here.
     */
    boolean overlooking = true, rotate = true, scroll = true, zoom = true, doubleClickZoomCenter = true, compass = true;

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlooking = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoom = enabled;
    }

    public void setEnlargeCenterWithDoubleClickEnable(boolean enabled) {
        doubleClickZoomCenter = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}
