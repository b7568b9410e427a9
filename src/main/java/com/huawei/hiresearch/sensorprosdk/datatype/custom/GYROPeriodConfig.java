/*
 * An immutable pair of times for periodic GYRO collection, fixed in the constructor. One cycle
 * lasts collectPeriodTime plus waitTime; for example, 10 and 50 give a 60-unit cycle.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.custom;

/**
 * Periodic GYRO collection: collect for collectPeriodTime, then wait for waitTime.
 */
public class GYROPeriodConfig {
    /**
     * Collect time of one period.
     */
    private int collectPeriodTime;
    /**
     * Wait time after each collect time.
     */
    private int waitTime;

    public GYROPeriodConfig(int collectPeriodTime, int waitTime) {
        this.collectPeriodTime = collectPeriodTime;
        this.waitTime = waitTime;
    }

    public int getCollectPeriodTime() {
        return collectPeriodTime;
    }

    public int getWaitTime() {
        return waitTime;
    }

    @Override
    public String toString() {
        // Prints both fields; for example, 10 and 50 give GYROPeriodConfig{collectPeriodTime=10,
        // waitTime=50}.
        return "GYROPeriodConfig{" + "collectPeriodTime=" + collectPeriodTime + ", waitTime=" + waitTime + '}';
    }
}
