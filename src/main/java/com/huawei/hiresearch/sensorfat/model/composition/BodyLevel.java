/*
 * Mutable bean of evaluation results: two ratios as floats and six scores or category codes as
 * ints, with Lombok accessors and toString.
 */
package com.huawei.hiresearch.sensorfat.model.composition;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 身体评价：腰臀比、腰高比、评分、身体年龄、身体类型、体型、肌肉平衡、脂肪平衡
 */
@Getter
@Setter
@ToString
public class BodyLevel {
    private float waistHipRate;
    private float waistHeightRate;
    private int bodyScore;
    private int bodyAge;
    private int bodyType;
    private int bodyShape;
    private int muscleBalance;
    private int fatBalance;
}
