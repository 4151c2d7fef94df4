// Stand-in for com.amap.api.services.geocoder.GeocodeQuery of the AMap search SDK (a client of
// AMap's web service; not served for this API).
package com.amap.api.services.geocoder;

public class GeocodeQuery {

    private final String locationName;

    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
    }

    public String getLocationName() {
        return locationName;
    }
}
