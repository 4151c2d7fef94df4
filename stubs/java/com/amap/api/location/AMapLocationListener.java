// Stand-in for com.amap.api.location.AMapLocationListener of the AMap location SDK (a device
// location service; not served for this API).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
