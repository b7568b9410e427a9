/*
 * Mutable bean for the readings at one frequency: the frequency as an int and six floats, one per
 * electrode pair, with Lombok accessors.
 */
package com.huawei.hiresearch.sensorfat.model.scale;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 一个频率下的六路阻抗(Ω)
 */
@Getter
@Setter
@ToString
public class Impedance {
    private int frequency;
    private float leftToRightLegs;
    private float leftToRightHands;
    private float leftHandToLeftLeg;
    private float leftHandToRightLeg;
    private float rightHandToLeftLeg;
    private float rightHandToRightLeg;
}
