/*
 * Phase-sensitive result bean: a FatMaintainPhaseImpedance sample, the frequency, two int flags,
 * the electrode count and the four shared result groups. It is laid out like the multi-frequency
 * bean but carries phase data, with Lombok accessors and toString.
 */
package com.huawei.hiresearch.sensorfat.model.fatdetail;

import com.huawei.hiresearch.sensorfat.model.composition.BodyComposition;
import com.huawei.hiresearch.sensorfat.model.composition.BodyLevel;
import com.huawei.hiresearch.sensorfat.model.composition.FatDetailComposition;
import com.huawei.hiresearch.sensorfat.model.composition.MuscleDetailComposition;
import com.huawei.hiresearch.sensorfat.model.scale.FatMaintainPhaseImpedance;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 相敏(双频)测量的体成分结果
 */
@Getter
@Setter
@ToString
public class BodyCompositionDoubleDetailData {
    private FatMaintainPhaseImpedance measureData;
    private int frequency;
    private int checkFlag8;
    private int checkFlag4;
    private int electrodeNumber;
    private BodyComposition bodyComposition;
    private MuscleDetailComposition muscleDetail;
    private FatDetailComposition fatDetail;
    private BodyLevel bodyLevel;
}
