// Stand-in for com.amap.api.services.route.BusStep of the AMap search SDK (a client of
// AMap's web service; not served for this API).
package com.amap.api.services.route;

import java.io.Serializable;

public class BusStep implements Serializable {

    private final RouteBusWalkItem walk;
    private final RouteBusLineItem busLine;

    BusStep(RouteBusWalkItem walk, RouteBusLineItem busLine) {
        this.walk = walk;
        this.busLine = busLine;
    }

    public RouteBusWalkItem getWalk() {
        return walk;
    }

    public RouteBusLineItem getBusLine() {
        return busLine;
    }
}
