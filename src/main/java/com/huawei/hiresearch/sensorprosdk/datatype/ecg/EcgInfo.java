/*
 * Carries one received ECG packet: its timestamp, the lead it came from, and the sample values.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.ecg;

public class EcgInfo {

    /**
     * 收到心电数据包的时间戳
     */
    private long ecgTimeStamp;

    /**
     * 心电数据数组
     */
    private int[] ecgData;

    /**
     * ecg来源的导联
     */
    private int lead;

    public long getEcgTimeStamp() {
        return ecgTimeStamp;
    }

    public void setEcgTimeStamp(long ecgTimeStamp) {
        this.ecgTimeStamp = ecgTimeStamp;
    }

    public int[] getEcgData() {
        return ecgData;
    }

    public void setEcgData(int[] ecgData) {
        this.ecgData = ecgData;
    }

    public int getLead() {
        return lead;
    }

    public void setLead(int lead) {
        this.lead = lead;
    }

    @Override
    public String toString() {
        // Builds a comma-separated line of the timestamp followed by each sample. For example,
        // timestamp 1000 with data {5, -3} gives "1000,5,-3". lead is not included, and a null
        // array yields the timestamp alone.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(ecgTimeStamp);
        if(ecgData != null){
            for(int singleEcgData : ecgData){
                stringBuffer.append(",").append(singleEcgData);
            }
        }
        return stringBuffer.toString();
    }
}
