/*
 * Mutable single-frequency sample with Lombok accessors. Its time is a FatDeviceTime, whose
 * getTimeStamp gives epoch milliseconds.
 */
package com.huawei.hiresearch.sensorfat.model.scale;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 单频测量数据：体重(kg)、体脂率(%)、测量时间、阻抗、心率
 */
@Getter
@Setter
@ToString
public class FatMeasureData {
    private float weight;
    private float fat;
    private FatDeviceTime time;
    private Impedance impedance;
    private int heartRate;
}
