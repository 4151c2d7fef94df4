// Stand-in for com.amap.api.services.route.RouteSearch of the AMap search SDK (a client of AMap's
// web service; not served for this API). It has no road data: each search answers, on the main
// thread with code 0 (success), one straight path from the start to the end, its length the
// great-circle distance and its time from a speed (walk 1.2 m/s, drive 10 m/s, bus 5.5 m/s).
// A bus path walks a tenth of the way at each end to and from a line "公交" between "起点站" and
// "终点站". The road names are unknown and left empty.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearch {

    public static final int BusDefault = 0;
    public static final int DrivingDefault = 0;
    public static final int WalkDefault = 0;

    private static final float WALK_SPEED = 1.2f;
    private static final float DRIVE_SPEED = 10f;
    private static final float BUS_SPEED = 5.5f;
    private static final String[] DIRECTIONS = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        FromAndTo ft = query.fromAndTo;
        float distance = ft.distance();
        WalkPath path = new WalkPath(distance, (long) (distance / WALK_SPEED), list(new WalkStep(ft.instruction("步行", distance), "")));
        final WalkRouteResult result = new WalkRouteResult(ft.from, ft.to, list(path));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onWalkRouteSearched(result, 0);
            }
        });
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        FromAndTo ft = query.fromAndTo;
        float distance = ft.distance();
        DrivePath path = new DrivePath(distance, (long) (distance / DRIVE_SPEED), list(new DriveStep(ft.instruction("行驶", distance), "")));
        final DriveRouteResult result = new DriveRouteResult(ft.from, ft.to, list(path));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDriveRouteSearched(result, 0);
            }
        });
    }

    public void calculateBusRouteAsyn(BusRouteQuery query) {
        FromAndTo ft = query.fromAndTo;
        float distance = ft.distance();
        float walk = distance / 10;
        RouteBusLineItem line = new RouteBusLineItem("公交", new BusStationItem("起点站"), new BusStationItem("终点站"));
        BusStep first = new BusStep(new RouteBusWalkItem(list(new WalkStep("步行" + Math.round(walk) + "米到起点站", ""))), line);
        BusStep last = new BusStep(new RouteBusWalkItem(list(new WalkStep("步行" + Math.round(walk) + "米到达终点", ""))), null);
        // For 1000 m, walk is 100 m, so 200 / 1.2 + 800 / 5.5 = 166.7 + 145.5 s, which the cast
        // cuts to 312.
        long duration = (long) (2 * walk / WALK_SPEED + (distance - 2 * walk) / BUS_SPEED);
        final BusRouteResult result = new BusRouteResult(ft.from, ft.to,
                list(new BusPath(distance, 2 * walk, duration, list(first, last))));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBusRouteSearched(result, 0);
            }
        });
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    public static class FromAndTo {

        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        float distance() {
            return (float) LatLonPoint.distance(from, to);
        }

        // For example "向东北步行1234米".
        String instruction(String action, float distance) {
            double north = to.getLatitude() - from.getLatitude();
            double east = (to.getLongitude() - from.getLongitude()) * Math.cos(Math.toRadians(from.getLatitude()));
            // The bearing, measured clockwise from north, is rounded to the nearest 45 degrees,
            // and & 7 wraps negative values onto the eight names: due west gives -90 / 45 = -2,
            // and -2 & 7 = 6, "西".
            int sector = (int) Math.round(Math.toDegrees(Math.atan2(east, north)) / 45) & 7;
            return "向" + DIRECTIONS[sector] + action + Math.round(distance) + "米";
        }
    }

    public static class WalkRouteQuery {

        final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class DriveRouteQuery {

        final FromAndTo fromAndTo;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidpolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class BusRouteQuery {

        final FromAndTo fromAndTo;

        /**
         * The mode, city and night flag are dropped here, so they change nothing in the answer,
         * unlike the SDK's query, which keeps them for the request. The walk and drive queries
         * likewise drop their extra arguments.
         */
        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }
}
