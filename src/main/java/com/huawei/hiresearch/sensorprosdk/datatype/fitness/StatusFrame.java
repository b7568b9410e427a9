/*
 * A mutable pair of a frame's start second and the status points taken from it.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.fitness;

import java.util.List;

/**
 * One fitness status frame: its start time and its status points.
 */
public class StatusFrame {
    /**
     * Start, Unix time in seconds.
     */
    private int timeStamp;
    /**
     * Status points of the frame.
     */
    private List<StatusPoint> dataRawStatus;

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public List<StatusPoint> getDataRawStatus() {
        return dataRawStatus;
    }

    /**
     * The list is stored by reference. FitnessDetailData.addStatusList copies a list's elements
     * into its own list, not the list object itself.
     */
    public void setDataRawStatus(List<StatusPoint> dataRawStatus) {
        this.dataRawStatus = dataRawStatus;
    }
}
