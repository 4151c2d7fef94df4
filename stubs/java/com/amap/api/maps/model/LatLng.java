// Stand-in for com.amap.api.maps.model.LatLng of the AMap map SDK (a native map renderer; not
// served for this API).
package com.amap.api.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
