/*
 * Mutable phase-sensitive sample with Lombok accessors. Only the phase angle is a double; weight,
 * fat and the two extra impedances are floats.
 */
package com.huawei.hiresearch.sensorfat.model.scale;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 相敏测量数据：体重、体脂率、50/250kHz阻抗、Z34q、Z32Mix及相位角
 */
@Getter
@Setter
@ToString
public class FatMaintainPhaseImpedance {
    private float weight;
    private float fat;
    private Impedance impedance50KHZ;
    private Impedance impedance250KHZ;
    private float z34qImpedance;
    private float z32MixImpedance;
    private double phase;
}
