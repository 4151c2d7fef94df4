package com.dd369.doying.bsj.event;

import com.dd369.doying.domain.FoodRoomBean;

/**
 * Otto event: the room (table) order that the bill screens work on.
 */
public class BeanBillChangedEvent {
    public FoodRoomBean bean;

    public BeanBillChangedEvent(FoodRoomBean bean) {
        this.bean = bean;
    }
}
