// Stand-in for com.amap.api.services.route.BusPath of the AMap search SDK (a client of
// AMap's web service; not served for this API).
package com.amap.api.services.route;

import android.os.Parcel;

import java.util.List;

/**
 * Unlike the SDK's BusPath, this stub has no fare or night-bus getters; walk distance is all it
 * adds to Path.
 */
public class BusPath extends Path<BusStep> {

    public static final Creator<BusPath> CREATOR = new Creator<BusPath>() {
        @Override
        public BusPath createFromParcel(Parcel in) {
            return new BusPath(in);
        }

        @Override
        public BusPath[] newArray(int size) {
            return new BusPath[size];
        }
    };

    private final float walkDistance;

    BusPath(float distance, float walkDistance, long duration, List<BusStep> steps) {
        super(distance, duration, steps);
        this.walkDistance = walkDistance;
    }

    private BusPath(Parcel in) {
        super(in);
        walkDistance = in.readFloat();
    }

    public float getWalkDistance() {
        return walkDistance;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(walkDistance);
    }
}
