/*
 * Holds one sleep result as the algorithm returns it: a window in Unix seconds plus one status
 * value per minute, which SleepConvertUtils expands into timed points. The accessors keep no
 * rules, so nothing ties the array length to endTime minus startTime.
 */
package com.huawei.hiresearch.sensorprosdk.sleep.datatype;

/**
 * Sleep detail computed by the sleep algorithm: the sleep window and the status of each minute
 * of it.
 */
public class SleepAlgDetailData {
    /**
     * Start of the sleep, Unix time in seconds.
     */
    private int startTime;
    /**
     * End of the sleep, Unix time in seconds.
     */
    private int endTime;
    /**
     * Sleep status of each minute from startTime on.
     */
    private int[] sleepStatus;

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

    public int[] getSleepStatus() {
        return sleepStatus;
    }

    /**
     * The array is stored as given, not copied, so later changes by the caller show through
     * getSleepStatus.
     */
    public void setSleepStatus(int[] sleepStatus) {
        this.sleepStatus = sleepStatus;
    }
}
