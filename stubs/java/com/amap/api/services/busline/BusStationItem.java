// Stand-in for com.amap.api.services.busline.BusStationItem of the AMap search SDK (a client of
// AMap's web service; not served for this API).
package com.amap.api.services.busline;

import java.io.Serializable;

public class BusStationItem implements Serializable {

    private final String busStationName;

    public BusStationItem(String busStationName) {
        this.busStationName = busStationName;
    }

    public String getBusStationName() {
        return busStationName;
    }
}
