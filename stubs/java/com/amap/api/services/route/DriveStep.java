// Stand-in for com.amap.api.services.route.DriveStep of the AMap search SDK (a client of
// AMap's web service; not served for this API).
package com.amap.api.services.route;

import java.io.Serializable;

public class DriveStep implements Serializable {

    private final String instruction;
    private final String road;

    DriveStep(String instruction, String road) {
        this.instruction = instruction;
        this.road = road;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getRoad() {
        return road;
    }
}
