/*
 * A mutable bean pairing a frame's receive time with its ECG samples.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.ecg;

/**
 * One ECG frame of a custom ECG collection (CustomProvider.registerEcgCallback).
 */
public class EcgData {
    /**
     * Time the frame was received.
     */
    private long timeStamp;
    /**
     * ECG samples of the frame.
     */
    private int[] ecgData;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int[] getEcgData() {
        return ecgData;
    }

    /**
     * The array is kept by reference, not copied, so later changes made by the caller show
     * through.
     */
    public void setEcgData(int[] ecgData) {
        this.ecgData = ecgData;
    }
}
