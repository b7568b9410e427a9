/*
 * Mutable bean pairing the inputs of a calculation (age, gender, height, weight, fat rate, 50 kHz
 * and 250 kHz impedances, measure time, electrode count and frequency) with the four result groups
 * shared by the detail data classes. Lombok supplies accessors and toString.
 */
package com.huawei.hiresearch.sensorfat.model.fatdetail;

import com.huawei.hiresearch.sensorfat.model.composition.BodyComposition;
import com.huawei.hiresearch.sensorfat.model.composition.BodyLevel;
import com.huawei.hiresearch.sensorfat.model.composition.FatDetailComposition;
import com.huawei.hiresearch.sensorfat.model.composition.MuscleDetailComposition;
import com.huawei.hiresearch.sensorfat.model.scale.Impedance;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 按电极数与频段计算的体成分结果及其输入
 */
@Getter
@Setter
@ToString
public class BodyCompositionCalculationData {
    private int age;
    private int gender;
    private int height;
    private float weight;
    private float fatRate;
    private Impedance impedance50kHz;
    private Impedance impedance250kHz;
    private long measureTime;
    private int electrode;
    private int frequency;
    private int checkFlag;
    private BodyComposition bodyComposition;
    private MuscleDetailComposition muscleDetail;
    private FatDetailComposition fatDetail;
    private BodyLevel bodyLevel;
}
