/*
 * Checks which getters of one object of class a BodyCompositionConverter copies into
 * BodyCompositionDetailData. fillDetailData fills the full set, and fillSimpleDetailData fills a
 * smaller set from other getters. Expected values are read back from the same object, so only the
 * mapping is tested, not the numbers.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.parser;

import static org.junit.Assert.assertEquals;

import com.huawei.algorithm.bodycomposition.a;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;

import org.junit.Test;

public class BodyCompositionConverterTest {
    @Test
    public void fullSetReadsEightElectrodeGettersSimpleSetTheFourElectrodeOnes() {
        a eight = new a(175, 70f, 1, 30, 8, 1, 600, 500, 500, 500, 500, 450, 0, 0, 0, 0, 0, 0);
        BodyCompositionDetailData full = new BodyCompositionDetailData();
        BodyCompositionConverter.fillDetailData(full, eight);
        assertEquals(eight.b(), full.getBodyComposition().getBodyWater(), 0f);
        assertEquals(eight.C(), full.getBodyComposition().getBoneStrengthIndex(), 0f);
        assertEquals(eight.n(), full.getMuscleDetail().getTruckMuscle(), 0f);
        assertEquals(eight.D(), full.getMuscleDetail().getLimbsSkeletalMuscleIndex(), 0f);
        assertEquals(eight.x(), full.getFatDetail().getTruckFatRate(), 0f);
        assertEquals(eight.L(), full.getBodyLevel().getFatBalance());

        // The simple fill reads different getters for some of the same fields, such as body water.
        BodyCompositionDetailData simple = new BodyCompositionDetailData();
        BodyCompositionConverter.fillSimpleDetailData(simple, eight);
        assertEquals(eight.O(), simple.getBodyComposition().getBodyWater(), 0f);
        assertEquals(eight.Y(), simple.getMuscleDetail().getSkeletalMuscle(), 0f);
        assertEquals(eight.V(), simple.getFatDetail().getVisceraFatLevel());
        assertEquals(eight.Z(), simple.getBodyLevel().getBodyType());
        // Fields that only the full fill sets, such as bone strength index and truck muscle, keep
        // 0 after the simple fill.
        assertEquals(0f, simple.getBodyComposition().getBoneStrengthIndex(), 0f);
        assertEquals(0f, simple.getMuscleDetail().getTruckMuscle(), 0f);
    }
}
