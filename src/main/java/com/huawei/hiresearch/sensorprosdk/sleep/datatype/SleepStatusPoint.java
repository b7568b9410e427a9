/*
 * Holds one timed sleep status, built by SleepConvertUtils from the per-minute array; the
 * timestamp is the window start plus 60 seconds per minute index.
 */
package com.huawei.hiresearch.sensorprosdk.sleep.datatype;

/**
 * Sleep status of one minute.
 */
public class SleepStatusPoint {
    /**
     * Unix time in seconds.
     */
    private int timeStamp;
    /**
     * Sleep status.
     */
    private int status;

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
