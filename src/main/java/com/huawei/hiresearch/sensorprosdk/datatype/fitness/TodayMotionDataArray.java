/*
 * Wraps a list of per-type totals that starts empty and is exposed live through its getter.
 * Callers fill it by adding to the returned list.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.fitness;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's totals of all motion types.
 */
public class TodayMotionDataArray {
    /**
     * Totals per motion type.
     */
    private List<TodayMotionData> dataTotalMotions = new ArrayList<>();

    public List<TodayMotionData> getDataTotalMotions() {
        return dataTotalMotions;
    }
}
