// Stand-in for com.amap.api.services.route.DrivePath of the AMap search SDK (a client of
// AMap's web service; not served for this API).
package com.amap.api.services.route;

import android.os.Parcel;

import java.util.List;

public class DrivePath extends Path<DriveStep> {

    public static final Creator<DrivePath> CREATOR = new Creator<DrivePath>() {
        @Override
        public DrivePath createFromParcel(Parcel in) {
            return new DrivePath(in);
        }

        @Override
        public DrivePath[] newArray(int size) {
            return new DrivePath[size];
        }
    };

    DrivePath(float distance, long duration, List<DriveStep> steps) {
        super(distance, duration, steps);
    }

    private DrivePath(Parcel in) {
        super(in);
    }
}
