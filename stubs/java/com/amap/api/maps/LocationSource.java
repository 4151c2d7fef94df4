// Stand-in for com.amap.api.maps.LocationSource of the AMap map SDK (a native map renderer; not
// served for this API).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
