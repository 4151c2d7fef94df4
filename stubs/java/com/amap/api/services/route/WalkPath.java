// Stand-in for com.amap.api.services.route.WalkPath of the AMap search SDK (a client of
// AMap's web service; not served for this API).
package com.amap.api.services.route;

import android.os.Parcel;

import java.util.List;

public class WalkPath extends Path<WalkStep> {

    public static final Creator<WalkPath> CREATOR = new Creator<WalkPath>() {
        @Override
        public WalkPath createFromParcel(Parcel in) {
            return new WalkPath(in);
        }

        @Override
        public WalkPath[] newArray(int size) {
            return new WalkPath[size];
        }
    };

    WalkPath(float distance, long duration, List<WalkStep> steps) {
        super(distance, duration, steps);
    }

    private WalkPath(Parcel in) {
        super(in);
    }
}
