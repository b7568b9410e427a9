/*
 * Single-frequency result bean: the raw FatMeasureData, two int flags, the electrode count and the
 * four shared result groups. The double and multi variants hold the same groups and differ in
 * their measure data type and an added frequency field.
 */
package com.huawei.hiresearch.sensorfat.model.fatdetail;

import com.huawei.hiresearch.sensorfat.model.composition.BodyComposition;
import com.huawei.hiresearch.sensorfat.model.composition.BodyLevel;
import com.huawei.hiresearch.sensorfat.model.composition.FatDetailComposition;
import com.huawei.hiresearch.sensorfat.model.composition.MuscleDetailComposition;
import com.huawei.hiresearch.sensorfat.model.scale.FatMeasureData;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 单频测量的体成分结果
 */
@Getter
@Setter
@ToString
public class BodyCompositionDetailData {
    private FatMeasureData measureData;
    private int checkFlag8;
    private int checkFlag4;
    private int electrodeNumber;
    private BodyComposition bodyComposition;
    private MuscleDetailComposition muscleDetail;
    private FatDetailComposition fatDetail;
    private BodyLevel bodyLevel;
}
