// Stand-in for com.amap.api.maps.model.BitmapDescriptorFactory of the AMap map SDK (a native map
// renderer; not served for this API).
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0F;
    public static final float HUE_YELLOW = 60.0F;
    public static final float HUE_BLUE = 240.0F;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
