// Stand-in for com.amap.api.maps.CameraUpdate of the AMap map SDK (a native map renderer; not
// served for this API).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
