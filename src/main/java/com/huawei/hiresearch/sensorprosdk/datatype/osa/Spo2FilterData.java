/*
 * Holds one packed batch of filtered SpO2 values with its length, start timestamp and filtered
 * average, and turns it into a comma-separated line.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.osa;

public class Spo2FilterData {

    /**
     * spo2数据长度
     */
    private int spo2DataLen;

    /**
     * 打包数据的时间戳
     */
    private long startTimeStamp;

    /**
     * spo2数据数组
     */
    private int[] spo2Data;

    /**
     * spo2滤波数组
     */
    private int[] spo2ViewData;

    /**
     * spo2滤波平均值
     */
    private int spo2ViewAvgData;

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

    public int[] getSpo2ViewData() {
        return spo2ViewData;
    }

    public void setSpo2ViewData(int[] spo2ViewData) {
        this.spo2ViewData = spo2ViewData;
    }

    public int getSpo2ViewAvgData() {
        return spo2ViewAvgData;
    }

    public void setSpo2ViewAvgData(int spo2ViewAvgData) {
        this.spo2ViewAvgData = spo2ViewAvgData;
    }

    @Override
    public String toString() {
        // Writes the length, the timestamp and each filtered value, each followed by a comma. For
        // example, length 2, time 100 and view {96, 97} give "2,100,96,97,". Neither
        // spo2ViewAvgData nor spo2Data is printed, and a null filtered array leaves only the first
        // two values.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(spo2DataLen).append(",")
            .append(startTimeStamp).append(",");
        if(spo2ViewData != null){
            for(int singleSpo2ViewData : spo2ViewData){
                stringBuffer.append(singleSpo2ViewData).append(",");
            }
        }
        return stringBuffer.toString();
    }
}
