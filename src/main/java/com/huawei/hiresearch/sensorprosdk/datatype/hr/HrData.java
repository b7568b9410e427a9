/*
 * A mutable pair of a heart rate and the Unix second it was taken. It serves both live and history
 * results.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.hr;

/**
 * One heart-rate value with its time, from real-time collection or the HR history.
 */
public class HrData {
    /**
     * Heart rate in bpm.
     */
    private int hrValue;
    /**
     * Unix time in seconds.
     */
    private int dataStamp;

    public int getHrValue() {
        return hrValue;
    }

    public void setHrValue(int hrValue) {
        this.hrValue = hrValue;
    }

    /**
     * Because dataStamp is an int, it can only hold seconds up to 2147483647.
     */
    public int getDataStamp() {
        return dataStamp;
    }

    public void setDataStamp(int dataStamp) {
        this.dataStamp = dataStamp;
    }

    @Override
    public String toString() {
        // Prints both raw values; for example, 72 and 1000 give HrData{hrValue=72,
        // dataStamp=1000}.
        return "HrData{" + "hrValue=" + hrValue + ", dataStamp=" + dataStamp + '}';
    }
}
