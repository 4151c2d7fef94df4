package com.dd369.doying.bsj.event;

import com.dd369.doying.domain.FoodRoomBean;

/**
 * Otto event: the room (table) order that the ordering screens work on.
 */
public class BeanChangedEvent {
    public FoodRoomBean bean;

    public BeanChangedEvent(FoodRoomBean bean) {
        this.bean = bean;
    }
}
