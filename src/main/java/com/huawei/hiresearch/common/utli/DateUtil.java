/*
 * Current wall-clock time in epoch milliseconds; the Calendar's time zone and locale do not change
 * the value.
 */
package com.huawei.hiresearch.common.utli;

import java.util.Calendar;

/**
 * Date and time helpers.
 */
public class DateUtil {
    private DateUtil() {
    }

    /**
     * @return the current time in milliseconds since 1970-01-01 UTC
     */
    public static long getUnixTimeByCalendar() {
        return Calendar.getInstance().getTimeInMillis();
    }
}
