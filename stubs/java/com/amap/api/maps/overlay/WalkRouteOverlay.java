// Stand-in for com.amap.api.maps.overlay.WalkRouteOverlay of the AMap map SDK (a native map
// renderer; not served for this API); see RouteOverlay.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

public class WalkRouteOverlay extends RouteOverlay {

    private final WalkPath path;

    public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(context, amap, start, end);
        this.path = path;
    }
}
