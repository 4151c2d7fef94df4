package com.dd369.o2o.slidedatetimepicker;

import java.util.Date;

/**
 * Told the date and time the user set in a SlideDateTimePicker, or that the user cancelled.
 */
public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }
}
