/*
 * Holds one packed batch of RRI values with their SQI results, a count and a start timestamp, and
 * flattens them into a comma-separated line for output.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.osa;

public class RRIRawFeatureData {

    /**
     * 数据个数
     */
    private int cnt;

    /**
     * 打包数据的时间戳
     */
    private long startTimeStamp;

    /**
     * sqi结果数组
     */
    private int[] sqiResults;

    /**
     * rri数据数组
     */
    private int[] rriDatas;

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public int[] getSqiResults() {
        return sqiResults;
    }

    public void setSqiResults(int[] sqiResults) {
        this.sqiResults = sqiResults;
    }

    public int[] getRriDatas() {
        return rriDatas;
    }

    public void setRriDatas(int[] rriDatas) {
        this.rriDatas = rriDatas;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    @Override
    public String toString() {
        // Writes cnt, the timestamp, all SQI values, then all RRI values, each followed by a
        // comma, so the line ends in a comma. For example, cnt 2, time 50, sqi {1,0} and rri
        // {800,810} give "2,50,1,0,800,810,". A null array is skipped, and cnt is printed as
        // stored, not checked against the arrays.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(cnt).append(",")
            .append(startTimeStamp).append(",");
        if(sqiResults != null){
            for(int sqiItem : sqiResults){
                stringBuffer.append(sqiItem).append(",");
            }
        }
        if(rriDatas != null){
            for(int rriItem : rriDatas){
                stringBuffer.append(rriItem).append(",");
            }
        }
        return stringBuffer.toString();
    }
}
