// Stand-in for com.amap.api.maps.model.BitmapDescriptor of the AMap map SDK (a native map renderer;
// not served for this API): a default marker icon of one hue.
package com.amap.api.maps.model;

public class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
