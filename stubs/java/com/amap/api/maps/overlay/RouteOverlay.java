// Stand-in for com.amap.api.maps.overlay.RouteOverlay of the AMap map SDK (a native map
// renderer; not served for this API): keeps its path;
// addToMap puts a start and an end marker on the AMap, removeFromMap takes them off again.
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay {

    protected final AMap mAMap;
    private final LatLonPoint startPoint;
    private final LatLonPoint endPoint;
    private final List<Marker> markers = new ArrayList<>();

    public RouteOverlay(Context context, AMap amap, LatLonPoint start, LatLonPoint end) {
        mAMap = amap;
        startPoint = start;
        endPoint = end;
    }

    public void addToMap() {
        for (LatLonPoint p : new LatLonPoint[]{startPoint, endPoint}) {
            markers.add(mAMap.addMarker(new MarkerOptions().position(new LatLng(p.getLatitude(), p.getLongitude()))));
        }
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }
}
