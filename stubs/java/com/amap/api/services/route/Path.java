// Stand-in for com.amap.api.services.route.Path of the AMap search SDK (a client of
// AMap's web service; not served for this API): length, time and steps of
// one way; the steps travel in a Parcel as a Serializable list.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class Path<S extends Serializable> implements Parcelable {

    private final float distance;
    private final long duration;
    private final ArrayList<S> steps;

    Path(float distance, long duration, List<S> steps) {
        this.distance = distance;
        this.duration = duration;
        this.steps = new ArrayList<>(steps);
    }

    @SuppressWarnings("unchecked")
    Path(Parcel in) {
        distance = in.readFloat();
        duration = in.readLong();
        steps = (ArrayList<S>) in.readSerializable();
    }

    // Metres.
    public float getDistance() {
        return distance;
    }

    // Seconds.
    public long getDuration() {
        return duration;
    }

    public List<S> getSteps() {
        return steps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(distance);
        dest.writeLong(duration);
        dest.writeSerializable(steps);
    }
}
