// Stand-in for com.amap.api.services.geocoder.GeocodeSearch of the AMap search SDK (a client of
// AMap's web service; not served for this API). It knows one place, the device position of the
// settings (see AMapLocationClient), and answers on the main thread with code 0 (success):
// - reverse geocode: that place's address when the point lies within the query's radius of it,
//   else a result without an address;
// - geocode of an address: a point near that place (within about 2 km), fixed for each address
//   name, so that different addresses get different points.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AMapLocationClient client;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        client = new AMapLocationClient(context);
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        AMapLocation here = client.getLastKnownLocation();
        LatLonPoint point = new LatLonPoint(here.getLatitude(), here.getLongitude());
        final RegeocodeAddress address = LatLonPoint.distance(point, query.getPoint()) <= query.getRadius()
                ? new RegeocodeAddress(here.getAddress(), here.getCity())
                : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRegeocodeSearched(new RegeocodeResult(address), 0);
            }
        });
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        AMapLocation here = client.getLastKnownLocation();
        int hash = String.valueOf(query.getLocationName()).hashCode();
        LatLonPoint point = new LatLonPoint(here.getLatitude() + ((hash & 0xFFF) - 2048) / 1e5,
                here.getLongitude() + (((hash >> 12) & 0xFFF) - 2048) / 1e5);
        final List<GeocodeAddress> list = new ArrayList<>();
        list.add(new GeocodeAddress(query.getLocationName(), point));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onGeocodeSearched(new GeocodeResult(list), 0);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
