/*
 * A mutable pair of a frame's start second and the sample points taken from it.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.fitness;

import java.util.List;

/**
 * One fitness sample frame: its start time and its sample points.
 */
public class SampleFrame {
    /**
     * Start, Unix time in seconds.
     */
    private int timeStamp;
    /**
     * Sample points of the frame.
     */
    private List<SamplePoint> dataRawSample;

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public List<SamplePoint> getDataRawSample() {
        return dataRawSample;
    }

    /**
     * The list is stored by reference, so the caller and this frame share one list.
     */
    public void setDataRawSample(List<SamplePoint> dataRawSample) {
        this.dataRawSample = dataRawSample;
    }
}
