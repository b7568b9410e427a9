/*
 * Mutable bean of regional muscle results: seven floats with Lombok getters, setters and toString.
 * Nothing here derives or validates them.
 */
package com.huawei.hiresearch.sensorfat.model.composition;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 肌肉分布：四肢及躯干肌肉、骨骼肌、四肢骨骼肌指数
 */
@Getter
@Setter
@ToString
public class MuscleDetailComposition {
    private float rightLegMuscle;
    private float leftLegMuscle;
    private float leftArmMuscle;
    private float rightArmMuscle;
    private float truckMuscle;
    private float skeletalMuscle;
    private float limbsSkeletalMuscleIndex;
}
