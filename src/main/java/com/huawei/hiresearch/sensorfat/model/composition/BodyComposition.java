/*
 * Plain result bean holding eleven body composition figures as floats. Lombok generates getters,
 * setters and toString, and nothing here computes or checks the values.
 */
package com.huawei.hiresearch.sensorfat.model.composition;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 体成分：体水分(kg)、水分率、去脂体重、肌肉、无机盐、蛋白质、体脂率、BMI、基础代谢、骨强度指数、骨量
 */
@Getter
@Setter
@ToString
public class BodyComposition {
    private float bodyWater;
    private float waterRate;
    private float nonFatContent;
    private float muscleContent;
    private float inorganicSalt;
    private float protein;
    private float fatRate;
    private float BMI;
    private float basalMetabolicRate;
    private float boneStrengthIndex;
    private float boneContent;
}
