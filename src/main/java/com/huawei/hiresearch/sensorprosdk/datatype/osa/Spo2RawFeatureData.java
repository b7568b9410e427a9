/*
 * Holds one packed batch of SpO2 values with their SQI values, a count and a start timestamp, and
 * flattens them into a comma-separated line.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.osa;

public class Spo2RawFeatureData {

    /**
     * 数据个数
     */
    private int cnt;

    /**
     * 打包数据的时间戳
     */
    private long startTimeStamp;

    /**
     * sqi数据
     */
    private int[] spo2SqiArray;

    /**
     * spo2数据
     */
    private int[] spo2DataArray;

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public int[] getSpo2SqiArray() {
        return spo2SqiArray;
    }

    public void setSpo2SqiArray(int[] spo2SqiArray) {
        this.spo2SqiArray = spo2SqiArray;
    }

    public int[] getSpo2DataArray() {
        return spo2DataArray;
    }

    public void setSpo2DataArray(int[] spo2DataArray) {
        this.spo2DataArray = spo2DataArray;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    @Override
    public String toString() {
        // Writes cnt, the timestamp, every SQI value and then every SpO2 value, each followed by a
        // comma. For example, cnt 1, time 20, sqi {3} and data {95} give "1,20,3,95,". Null arrays
        // are skipped, so with both null the line is just "1,20,".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(cnt).append(",")
            .append(startTimeStamp).append(",");
        if(spo2SqiArray != null){
            for(int sqiItem : spo2SqiArray){
                stringBuffer.append(sqiItem).append(",");
            }
        }
        if(spo2DataArray != null){
            for(int spo2Item : spo2DataArray){
                stringBuffer.append(spo2Item).append(",");
            }
        }
        return stringBuffer.toString();
    }
}
