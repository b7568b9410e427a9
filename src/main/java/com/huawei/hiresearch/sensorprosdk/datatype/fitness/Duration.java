/*
 * A mutable span of a status frame, given as a start second and a length in minutes. Its end in
 * seconds is startTime + offset * 60; for example, 1000 and 5 end at 1300.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.fitness;

/**
 * A status duration of a fitness status frame: offset minutes from startTime on.
 */
public class Duration {
    /**
     * Start, Unix time in seconds.
     */
    private int startTime;
    /**
     * Length in minutes.
     */
    private int offset;

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        // Prints the two raw fields only; the end time is not computed here.
        return "Duration{" + "startTime=" + startTime + ", offset=" + offset + '}';
    }
}
