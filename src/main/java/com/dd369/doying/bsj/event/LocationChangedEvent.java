package com.dd369.doying.bsj.event;

/**
 * Otto event: flag is true once the location has been resolved to a city.
 */
public class LocationChangedEvent {
    public boolean flag;

    public LocationChangedEvent(boolean flag) {
        this.flag = flag;
    }
}
