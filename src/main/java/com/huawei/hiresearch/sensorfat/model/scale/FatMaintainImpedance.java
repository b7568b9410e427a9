/*
 * Mutable multi-frequency sample: weight, fat rate and one Impedance per frequency from 5 kHz to
 * 250 kHz, each holding six electrode paths.
 */
package com.huawei.hiresearch.sensorfat.model.scale;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 多频测量数据：体重、体脂率及各频率阻抗
 */
@Getter
@Setter
@ToString
public class FatMaintainImpedance {
    private float weight;
    private float fat;
    private Impedance impedance50KHZ;
    private Impedance impedance100KHZ;
    private Impedance impedance250KHZ;
    private Impedance impedance25KHZ;
    private Impedance impedance10KHZ;
    private Impedance impedance5KHZ;
}
