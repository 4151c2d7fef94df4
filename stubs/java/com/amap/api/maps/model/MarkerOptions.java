// Stand-in for com.amap.api.maps.model.MarkerOptions of the AMap map SDK (a native map renderer;
// not served for this API): the position of a marker to add; icons and drawing options are taken
// and have no effect on a map that draws nothing.
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {

    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions perspective(boolean perspective) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions period(int period) {
        return this;
    }
}
