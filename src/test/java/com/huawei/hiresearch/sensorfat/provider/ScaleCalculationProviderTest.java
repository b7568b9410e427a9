/*
 * Runs every body-composition calculation of ScaleCalculationProvider on one profile and fixed
 * impedances, with no scale connected. Single-frequency calls take a FatMeasureData, and
 * multi-frequency calls take a FatMaintainImpedance holding a 50 kHz and a 250 kHz set. One
 * callback helper collects each answer in call order. The test then checks the answer type at each
 * position and whether segment values came out.
 */
package com.huawei.hiresearch.sensorfat.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionCalculationData;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionMultiDetailData;
import com.huawei.hiresearch.sensorfat.model.scale.FatDeviceTime;
import com.huawei.hiresearch.sensorfat.model.scale.FatMaintainImpedance;
import com.huawei.hiresearch.sensorfat.model.scale.FatMeasureData;
import com.huawei.hiresearch.sensorfat.model.scale.Impedance;
import com.huawei.hiresearch.sensorfat.model.scale.UserProfileInfo;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScaleCalculationProviderTest {
    /** Six paths, hands first and legs last, as the scale reports them. */
    public static Impedance impedance(float hands, float handLeg, float legs) {
        // Every hand-to-leg path gets the same value, so the four cross-body readings are always
        // equal. Only the hands value, the legs value and that one shared value vary between
        // callers.
        Impedance z = new Impedance();
        z.setLeftToRightHands(hands);
        z.setLeftHandToLeftLeg(handLeg);
        z.setLeftHandToRightLeg(handLeg);
        z.setRightHandToLeftLeg(handLeg);
        z.setRightHandToRightLeg(handLeg);
        z.setLeftToRightLegs(legs);
        return z;
    }

    public static FatMeasureData measure(Impedance z) {
        FatMeasureData data = new FatMeasureData();
        // Weight is fixed at 70 for every measurement, and the time is a default FatDeviceTime.
        data.setWeight(70f);
        data.setTime(new FatDeviceTime());
        data.setImpedance(z);
        return data;
    }

    static <T> SensorProCallback<T> into(List<Object> answers) {
        // Any non-zero code fails the test here, so a refused calculation shows up as an assertion
        // error rather than as a missing answer. The data is stored as whatever type the call
        // produced.
        return (code, data) -> {
            assertEquals(0, code);
            answers.add(data);
        };
    }

    @Test
    public void eachCalculationAnswersItsComposition() {
        ScaleCalculationProvider provider = ScaleCalculationProvider.getInstance();
        // Height 175, gender 1, age 30: the same argument order that profile(age) in
        // ScaleDeviceTest uses with 178 and 1.
        UserProfileInfo profile = new UserProfileInfo(175, 1, 30);
        FatMeasureData single = measure(impedance(600, 500, 450));
        FatMaintainImpedance multi = new FatMaintainImpedance();
        multi.setWeight(70f);
        multi.setImpedance50KHZ(impedance(600, 500, 450));
        // The 250 kHz set is lower on every path than the 50 kHz set: 550, 450 and 400 against
        // 600, 500 and 450.
        multi.setImpedance250KHZ(impedance(550, 450, 400));
        List<Object> answers = new ArrayList<>();
        provider.calSingleFrequencyComposition(profile, single, into(answers));
        provider.calMultiComposition(profile, multi, into(answers));
        provider.calSingleEightComposition(profile, single, into(answers));
        provider.calMultiDoubleEightComposition(profile, multi, into(answers));
        provider.calMultiSingleEightComposition(profile, multi, into(answers));
        provider.calSingleFourComposition(profile, single, into(answers));
        provider.calMultiDoubleFourComposition(profile, multi, into(answers));
        provider.calMultiSingleFourComposition(profile, multi, into(answers));

        // The count is checked straight after the calls, so each provider call must answer before
        // it returns. The list index is therefore the call order.
        assertEquals(8, answers.size());
        BodyCompositionDetailData singleData = (BodyCompositionDetailData) answers.get(0);
        assertEquals(8, singleData.getElectrodeNumber());
        assertTrue(singleData.getMuscleDetail().getRightLegMuscle() > 0);
        BodyCompositionMultiDetailData multiData = (BodyCompositionMultiDetailData) answers.get(1);
        assertEquals(2, multiData.getFrequency());
        assertTrue(multiData.getFatDetail().getTruckFat() > 0);
        // Indices 2 to 7 are the six electrode-specific calls. Index 4,
        // calMultiSingleEightComposition, expects right-leg muscle above zero; index 5,
        // calSingleFourComposition, expects it not to be.
        for (int i = 2; i < 8; i++) {
            BodyCompositionCalculationData data = (BodyCompositionCalculationData) answers.get(i);
            assertEquals(0, data.getCheckFlag());
            assertTrue(data.getBodyComposition().getFatRate() > 0);
            // eight electrodes give the segments, four only the whole body
            assertEquals(i < 5, data.getMuscleDetail().getRightLegMuscle() > 0);
        }
    }
}
