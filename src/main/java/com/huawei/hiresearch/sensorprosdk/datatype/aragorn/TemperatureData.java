/*
 * Holds one set of temperature readings as a mutable bean: a long timestamp and three float
 * temperatures. Each value is read and written through plain getters and setters with no
 * validation, and toString renders all four values on one line for logging.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.aragorn;

public class TemperatureData {
    private long timeStamp;        //时间戳
    private float skinTemperature;        //表带温度
    private float mainBoardTemperature;    //主板温度
    private float ambientTemperature;    //环境温度

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public float getSkinTemperature() {
        return skinTemperature;
    }

    public void setSkinTemperature(float skinTemperature) {
        this.skinTemperature = skinTemperature;
    }

    public float getMainBoardTemperature() {
        return mainBoardTemperature;
    }

    public void setMainBoardTemperature(float mainBoardTemperature) {
        this.mainBoardTemperature = mainBoardTemperature;
    }

    public float getAmbientTemperature() {
        return ambientTemperature;
    }

    public void setAmbientTemperature(float ambientTemperature) {
        this.ambientTemperature = ambientTemperature;
    }

    @Override
    public String toString() {
        // Fields print in declaration order; an instance never set shows zero for the timestamp
        // and for every temperature, because Java default-initialises them.
        return "TemperatureData{" +
                "timeStamp=" + timeStamp +
                ", skinTemperature=" + skinTemperature +
                ", mainBoardTemperature=" + mainBoardTemperature +
                ", ambientTemperature=" + ambientTemperature +
                '}';
    }
}
