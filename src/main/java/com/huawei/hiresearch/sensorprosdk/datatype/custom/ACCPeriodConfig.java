/*
 * An immutable pair of times for periodic ACC collection, fixed in the constructor. One cycle
 * lasts collectPeriodTime plus waitTime; for example, 10 and 50 give a 60-unit cycle.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.custom;

/**
 * Periodic ACC collection: collect for collectPeriodTime, then wait for waitTime.
 */
public class ACCPeriodConfig {
    /**
     * Collect time of one period.
     */
    private int collectPeriodTime;
    /**
     * Wait time after each collect time.
     */
    private int waitTime;

    public ACCPeriodConfig(int collectPeriodTime, int waitTime) {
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
        // Prints both fields; for example, 10 and 50 give ACCPeriodConfig{collectPeriodTime=10,
        // waitTime=50}.
        return "ACCPeriodConfig{" + "collectPeriodTime=" + collectPeriodTime + ", waitTime=" + waitTime + '}';
    }
}
