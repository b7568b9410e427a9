/*
 * A mutable pair of a status type code and the Unix second it applies to. As an int, the second is
 * only valid up to 2147483647.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.fitness;

/**
 * The status of one minute; type 6 is sleep.
 */
public class StatusPoint {
    /**
     * Status type.
     */
    private int type;
    /**
     * Unix time in seconds.
     */
    private int timeStamp;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(int timeStamp) {
        this.timeStamp = timeStamp;
    }
}
