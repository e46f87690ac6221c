// Stand-in for the Baidu Map SDK (not served by any registry): something drawn on the map.
package com.baidu.mapapi.map;

public class Overlay {
    BaiduMap map;
    final OverlayOptions options;

    Overlay(OverlayOptions options) {
        this.options = options;
    }

    /** Host view of the overlay's options (what the SDK would draw). */
    public OverlayOptions getOptions() {
        return options;
    }
}
