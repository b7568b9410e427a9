/*
 * Holds one received packet of raw SpO2 samples with its length and timestamp. The fields are
 * package-private, so classes in this package can read them without the getters.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.osa;

public class Spo2RawData {

    /**
     * spo2Data的长度
     */
    int spo2DataLen;

    /**
     * 收到包的时间戳
     */
    long startTimeStamp;

    /**
     * spo2原始数据数组
     */
    int[] spo2Data;

    public int getSpo2DataLen() {
        return spo2DataLen;
    }

    public void setSpo2DataLen(int spo2DataLen) {
        this.spo2DataLen = spo2DataLen;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public int[] getSpo2Data() {
        return spo2Data;
    }

    public void setSpo2Data(int[] spo2Data) {
        this.spo2Data = spo2Data;
    }
}
