// Stand-in for the Baidu Map SDK (not served by any registry): a marker overlay.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private LatLng position;

    Marker(MarkerOptions options) {
        super(options);
        position = options.position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
