/*
 * Mutable switches that choose which of RRI, heart rate and SpO2 a real-time collection produces,
 * plus how long it may run. All switches start false and the timeout starts at 0 until set.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.custom;

/**
 * Real-time HR/RRI/SpO2 collection settings for HealthProvider.startRealtimeMeasureData.
 */
public class DataCollectConfigure {
    /**
     * Collect RRI.
     */
    private boolean rriSwitch;
    /**
     * Collect heart rate.
     */
    private boolean hrSwitch;
    /**
     * Collect SpO2.
     */
    private boolean spo2Swich;
    /**
     * Measure timeout in ms; -1 for none.
     */
    private long measureTimeOut;

    public boolean isRriSwitch() {
        return rriSwitch;
    }

    public void setRriSwitch(boolean rriSwitch) {
        this.rriSwitch = rriSwitch;
    }

    public boolean isHrSwitch() {
        return hrSwitch;
    }

    public void setHrSwitch(boolean hrSwitch) {
        this.hrSwitch = hrSwitch;
    }

    public boolean isSpo2Swich() {
        return spo2Swich;
    }

    public void setSpo2Swich(boolean spo2Swich) {
        this.spo2Swich = spo2Swich;
    }

    public long getMeasureTimeOut() {
        return measureTimeOut;
    }

    /**
     * The field defaults to 0, not -1, so a caller who wants no timeout must set -1 explicitly.
     */
    public void setMeasureTimeOut(long measureTimeOut) {
        this.measureTimeOut = measureTimeOut;
    }
}
