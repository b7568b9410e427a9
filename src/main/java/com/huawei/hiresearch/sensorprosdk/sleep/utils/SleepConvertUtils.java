/*
 * Expands the algorithm's compact per-minute status array into a list of SleepStatusPoint values
 * with absolute timestamps.
 */
package com.huawei.hiresearch.sensorprosdk.sleep.utils;

import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SleepAlgDetailData;
import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SleepStatusPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the algorithm's per-minute statuses into time points.
 */
public class SleepConvertUtils {
    private SleepConvertUtils() {
    }

    /**
     * One point per status, at startTime + 60 s per minute.
     *
     * @param detailData algorithm result, may be null
     * @return the points; empty for null
     */
    public static List<SleepStatusPoint> convertToStatusPoint(SleepAlgDetailData detailData) {
        List<SleepStatusPoint> points = new ArrayList<>();
        // Null input or a null array gives an empty, modifiable list, never null.
        if (detailData == null || detailData.getSleepStatus() == null) {
            return points;
        }
        int[] status = detailData.getSleepStatus();
        for (int i = 0; i < status.length; i++) {
            SleepStatusPoint point = new SleepStatusPoint();
            // Minute index i sits 60 * i seconds after startTime: with startTime 1000 and statuses
            // {1, 2, 3} the points fall at 1000, 1060 and 1120; endTime is not consulted.
            point.setTimeStamp(detailData.getStartTime() + 60 * i);
            point.setStatus(status[i]);
            points.add(point);
        }
        return points;
    }
}
