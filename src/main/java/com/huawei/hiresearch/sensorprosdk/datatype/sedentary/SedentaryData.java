/*
 * Holds one sedentary period as a start and an end second with plain accessors; nothing here
 * checks that the end comes after the start.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.sedentary;

/**
 * One sedentary period.
 */
public class SedentaryData {
    /**
     * Start, Unix time in seconds.
     */
    private int startTime;
    /**
     * End, Unix time in seconds.
     */
    private int endTime;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}
