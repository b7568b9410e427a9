/*
 * The tag and value are fixed at construction. The time is set afterwards and stays 0 until then.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.fitness;

/**
 * One fitness sample value: its tag (kind), value and time.
 */
public class SamplePoint {
    /**
     * Kind of the value.
     */
    private int tag;
    /**
     * The value.
     */
    private int value;
    /**
     * Unix time in seconds.
     */
    private long timeStamp;

    public SamplePoint(int tag, int value) {
        this.tag = tag;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public int getValue() {
        return value;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * This is a long, unlike the int seconds in StatusPoint and SampleFrame, so it can hold values
     * beyond 2147483647.
     */
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
