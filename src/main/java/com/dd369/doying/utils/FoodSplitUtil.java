package com.dd369.doying.utils;

import com.dd369.doying.domain.SaveTimeBean;

/**
 * Splits a shop's meal times. MEALTIME holds up to four periods separated by ';', each
 * "HH:mm-HH:mm", in the order breakfast, lunch, dinner, late night,
 * e.g. "07:00-09:30;11:00-14:00;17:00-21:00;21:30-02:00".
 */
public class FoodSplitUtil {

    public static String[] areaSplit(String mealtime) {
        return mealtime.trim().split(";");
    }

    /** Each period becomes its start and end, e.g. {"11:00", "14:00"}. */
    public static SaveTimeBean saveArea(String[] areas) {
        SaveTimeBean bean = new SaveTimeBean();
        String[][] parts = new String[4][];
        for (int i = 0; i < areas.length && i < 4; i++) {
            parts[i] = areas[i].trim().split("-");
        }
        bean.farea = parts[0];
        bean.twoarea = parts[1];
        bean.threearea = parts[2];
        bean.fourarea = parts[3];
        bean.state = parts[0] != null && parts[0].length == 2;
        return bean;
    }

    /** The hour of "HH:mm", or -1 when it is not one. */
    public static int getHour(String time) {
        return part(time, 0, 23);
    }

    /** The minute of "HH:mm", or -1 when it is not one. */
    public static int getMiu(String time) {
        return part(time, 1, 59);
    }

    private static int part(String time, int index, int max) {
        try {
            int v = Integer.parseInt(time.trim().split(":")[index].trim());
            return v >= 0 && v <= max ? v : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
