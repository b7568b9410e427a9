/*
 * Adds two settings to the real-time switches and timeout. Because it extends
 * DataCollectConfigure, one object can be passed wherever a DataCollectConfigure is accepted.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.custom;

/**
 * Collection settings of the deprecated HealthProvider.startMeasureData: those of
 * DataCollectConfigure, plus storing on the wearable and the RRI period.
 */
public class HealthDataCollectConfigure extends DataCollectConfigure {
    /**
     * Store the data on the wearable as well.
     */
    private boolean saveInWear;
    /**
     * RRI collect period.
     */
    private int rriCollectPeriod;

    public boolean isSaveInWear() {
        return saveInWear;
    }

    /**
     * Defaults to false, so the data is not stored on the wearable unless this is set.
     * rriCollectPeriod likewise defaults to 0.
     */
    public void setSaveInWear(boolean saveInWear) {
        this.saveInWear = saveInWear;
    }

    public int getRriCollectPeriod() {
        return rriCollectPeriod;
    }

    public void setRriCollectPeriod(int rriCollectPeriod) {
        this.rriCollectPeriod = rriCollectPeriod;
    }
}
