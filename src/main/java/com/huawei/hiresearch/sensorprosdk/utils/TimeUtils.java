/*
 * Formats epoch milliseconds as compact local date-time text suited to file names.
 */
package com.huawei.hiresearch.sensorprosdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting.
 */
public class TimeUtils {
    private TimeUtils() {
    }

    /**
     * Local time as "yyyyMMdd_HHmmss", for file names.
     *
     * @param millis epoch milliseconds
     * @return formatted time
     */
    public static String formatTime(long millis) {
        // A new formatter on every call, since SimpleDateFormat is not thread-safe; Locale.US
        // keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(millis));
    }
}
