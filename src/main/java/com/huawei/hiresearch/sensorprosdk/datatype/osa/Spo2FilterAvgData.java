/*
 * Holds a single filtered SpO2 average with its data length and the timestamp of the packed data,
 * and prints them as one comma-separated line.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.osa;

public class Spo2FilterAvgData {

    /**
     * spo2数据长度
     */
    private int spo2DataLen;

    /**
     * 打包数据的时间戳
     */
    private long startTimeStamp;

    /**
     * spo2滤波平均值
     */
    private int spo2AVGViewData;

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

    public int getSpo2AVGViewData() {
        return spo2AVGViewData;
    }

    public void setSpo2AVGViewData(int spo2AVGViewData) {
        this.spo2AVGViewData = spo2AVGViewData;
    }

    @Override
    public String toString() {
        // Yields three values. For example, length 25, time 100 and average 97 give "25,100,97",
        // with no trailing comma, unlike the array-based records.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(spo2DataLen).append(",")
            .append(startTimeStamp).append(",")
            .append(spo2AVGViewData);
        return stringBuffer.toString();
    }
}
