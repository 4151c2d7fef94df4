package com.dd369.doying.map.locate;

import android.location.LocationManager;

import com.amap.api.location.AMapLocation;

/**
 * Tells how a location fix was made.
 */
public class LocateUtils {

    /**
     * True for a satellite (GPS) fix, which carries no address and needs a reverse geocode.
     */
    public static boolean GpsProvider(AMapLocation loc) {
        return LocationManager.GPS_PROVIDER.equals(loc.getProvider());
    }
}
