/*
 * Pairs one SpO2 reading with its second timestamp through plain accessors. toString gives both
 * for logging, e.g. RealTimeSpo2Data{spo2Value=97, dataStamp=1000}, and no range is enforced on
 * either value.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.spo2;

/**
 * One SpO2 value with its time, from real-time collection.
 */
public class RealTimeSpo2Data {
    /**
     * SpO2 value.
     */
    private int spo2Value;
    /**
     * Unix time in seconds.
     */
    private int dataStamp;

    public int getSpo2Value() {
        return spo2Value;
    }

    public void setSpo2Value(int spo2Value) {
        this.spo2Value = spo2Value;
    }

    public int getDataStamp() {
        return dataStamp;
    }

    public void setDataStamp(int dataStamp) {
        this.dataStamp = dataStamp;
    }

    @Override
    public String toString() {
        return "RealTimeSpo2Data{" + "spo2Value=" + spo2Value + ", dataStamp=" + dataStamp + '}';
    }
}
