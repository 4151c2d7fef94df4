// Stand-in for com.amap.api.services.route.WalkRouteResult of the AMap search SDK (a client of
// AMap's web service; not served for this API).
package com.amap.api.services.route;

import android.os.Parcel;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkRouteResult extends RouteResult<WalkPath> {

    public static final Creator<WalkRouteResult> CREATOR = new Creator<WalkRouteResult>() {
        @Override
        public WalkRouteResult createFromParcel(Parcel in) {
            return new WalkRouteResult(in);
        }

        @Override
        public WalkRouteResult[] newArray(int size) {
            return new WalkRouteResult[size];
        }
    };

    WalkRouteResult(LatLonPoint startPos, LatLonPoint targetPos, List<WalkPath> paths) {
        super(startPos, targetPos, paths);
    }

    private WalkRouteResult(Parcel in) {
        super(in, WalkPath.class);
    }
}
