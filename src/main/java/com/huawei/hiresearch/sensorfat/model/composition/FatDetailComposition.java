/*
 * Mutable bean of regional fat results: amounts and rates for each limb and the trunk as floats,
 * plus visceral fat and an int level. Lombok supplies the accessors.
 */
package com.huawei.hiresearch.sensorfat.model.composition;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 脂肪分布：四肢及躯干脂肪量与脂肪率、内脏脂肪及等级
 */
@Getter
@Setter
@ToString
public class FatDetailComposition {
    private float rightLegFat;
    private float leftLegFat;
    private float rightArmFat;
    private float leftArmFat;
    private float truckFat;
    private float rightLegFatRate;
    private float leftLegFatRate;
    private float rightArmFatRate;
    private float leftArmFatRate;
    private float truckFatRate;
    private float visceraFat;
    private int visceraFatLevel;
}
