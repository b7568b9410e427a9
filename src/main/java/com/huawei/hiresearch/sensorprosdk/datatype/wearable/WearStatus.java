/*
 * Holds one wear-state change: the second from which the state applies and the state code, with
 * plain accessors. The state code's meaning is not decoded here.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.wearable;

/**
 * Wear state of the watch or band from a given time on.
 */
public class WearStatus {
    /**
     * Unix time in seconds.
     */
    private int timeStamp;
    /**
     * Wear state.
     */
    private int wearStatus;

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getWearStatus() {
        return wearStatus;
    }

    public void setWearStatus(int wearStatus) {
        this.wearStatus = wearStatus;
    }
}
