/*
 * Holds the two raw sleep byte arrays and the sample count that DetailSleepService hands to the
 * sleep algorithm; the sample count defaults to 800.
 */
package com.huawei.hiresearch.sensorprosdk.core.sleep.model;

/**
 * 获取的原始睡眠数据包括sleepstate，sleepdata
 *
 */
public class SleepDetailBinData {
    private byte[] sleepState;

    private byte[] sleepData;

    /**
     * Passed as the sample count argument of GetSleepResult.
     */
    private int sampleCount = 800;

    public byte[] getSleepState() {
        return sleepState;
    }

    public void setSleepState(byte[] sleepState) {
        this.sleepState = sleepState;
    }

    public byte[] getSleepData() {
        return sleepData;
    }

    public void setSleepData(byte[] sleepData) {
        this.sleepData = sleepData;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

}
