package com.dd369.doying.bsj.event;

/**
 * Otto event: flag tells the subscriber that the data it shows changed and should reload.
 */
public class DataChangedEvent {
    public boolean flag;

    public DataChangedEvent(boolean flag) {
        this.flag = flag;
    }
}
