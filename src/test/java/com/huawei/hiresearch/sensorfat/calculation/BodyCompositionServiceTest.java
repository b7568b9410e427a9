/*
 * Checks how BodyCompositionService chooses between calculations and what it answers when inputs
 * fail its checks. A single-frequency measurement is tried with eight electrodes first and falls
 * back to four; failing checks there still answer code 0 with flags set. The double-frequency and
 * phase calculations instead answer code 1 for an out-of-range impedance or a missing profile.
 */
package com.huawei.hiresearch.sensorfat.calculation;

import static com.huawei.hiresearch.sensorfat.provider.ScaleCalculationProviderTest.impedance;
import static com.huawei.hiresearch.sensorfat.provider.ScaleCalculationProviderTest.measure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.scale.FatMaintainImpedance;
import com.huawei.hiresearch.sensorfat.model.scale.FatMaintainPhaseImpedance;
import com.huawei.hiresearch.sensorfat.model.scale.UserProfileInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BodyCompositionServiceTest {
    private final BodyCompositionService service = BodyCompositionService.getInstance();
    private final UserProfileInfo profile = new UserProfileInfo(175, 1, 30);

    @Test
    public void singleFallsBackToFourElectrodesThenAnswersOnlyFlags() {
        List<BodyCompositionDetailData> answers = new ArrayList<>();
        // hands out of range: eight electrodes fail, four (legs only) pass
        service.calculateSingleComposition(profile, measure(impedance(50, 500, 450)), (code, data) -> answers.add(data));
        // legs out of range too: both fail, still code 0
        service.calculateSingleComposition(profile, measure(impedance(50, 500, 50)), (code, data) -> {
            assertEquals(0, code);
            answers.add(data);
        });
        // For (50, 500, 450), the 50 fails the eight-electrode check, so checkFlag8 is 1, the
        // answer reports four electrodes, and rightLegMuscle stays 0.
        BodyCompositionDetailData four = answers.get(0);
        assertEquals(4, four.getElectrodeNumber());
        assertEquals(1, four.getCheckFlag8());
        assertEquals(0f, four.getMuscleDetail().getRightLegMuscle(), 0f);
        // For (50, 500, 50), both checks fail, so both flags are 1 and no composition is filled.
        BodyCompositionDetailData none = answers.get(1);
        assertEquals(1, none.getCheckFlag8());
        assertEquals(1, none.getCheckFlag4());
        assertNull(none.getBodyComposition());
    }

    @Test
    public void doubleFrequencyOutOfRangeAnswersCheckValue() {
        FatMaintainImpedance info = new FatMaintainImpedance();
        info.setWeight(70f);
        info.setImpedance50KHZ(impedance(600, 500, 450));
        // The 50 kHz set is in range, but the last 250 kHz value, 50, is not, so the callback gets
        // code 1 and null data instead of flags.
        info.setImpedance250KHZ(impedance(550, 450, 50));
        int[] code = {-1};
        service.calculateDoubleFrequencyComposition(profile, info, (value, data) -> {
            code[0] = value;
            assertNull(data);
        });
        assertEquals(1, code[0]);
    }

    @Test
    public void phaseWithoutAProfileAnswersOne() {
        FatMaintainPhaseImpedance info = new FatMaintainPhaseImpedance();
        // Both impedances are set, so the null profile alone causes code 1.
        info.setZ34qImpedance(500f);
        info.setZ32MixImpedance(100f);
        int[] code = {-1};
        service.calculatePhaseComposition(null, info, (value, data) -> code[0] = value);
        assertEquals(1, code[0]);
    }
}
