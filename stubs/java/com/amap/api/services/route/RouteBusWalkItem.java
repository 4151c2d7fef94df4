// Stand-in for com.amap.api.services.route.RouteBusWalkItem of the AMap search SDK (a client of
// AMap's web service; not served for this API).
package com.amap.api.services.route;

import java.io.Serializable;
import java.util.List;

public class RouteBusWalkItem implements Serializable {

    private final List<WalkStep> steps;

    RouteBusWalkItem(List<WalkStep> steps) {
        this.steps = steps;
    }

    public List<WalkStep> getSteps() {
        return steps;
    }
}
