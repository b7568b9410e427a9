/*
 * Checks BodyCompositionCalculator against direct CSAlgorithmUtils results and against its input
 * checks. The measure helper supplies weight 70, and the profile supplies 175, 1 and 30; these
 * reach the algorithm in the order the expected calls list them. Each query answers a callback
 * with a code and data: an out-of-range impedance still answers code 0 with a check flag, and a
 * missing measurement answers code 1.
 */
package com.huawei.hiresearch.sensorfat.calculation;

import static com.huawei.hiresearch.sensorfat.provider.ScaleCalculationProviderTest.impedance;
import static com.huawei.hiresearch.sensorfat.provider.ScaleCalculationProviderTest.measure;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionCalculationData;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.scale.UserProfileInfo;
import com.solbevio.health.CSAlgorithmUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BodyCompositionCalculatorTest {
    private final BodyCompositionCalculator calculator = BodyCompositionCalculator.getInstance();
    private final UserProfileInfo profile = new UserProfileInfo(175, 1, 30);

    @Test
    public void oneImpedanceCompositionTakesWeightAndHeightInOrder() {
        List<BodyCompositionDetailData> answers = new ArrayList<>();
        calculator.queryDetailComposition(profile, measure(impedance(600, 500, 450)), (code, data) -> answers.add(data));
        BodyCompositionDetailData data = answers.get(0);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        CSAlgorithmUtils expected = new CSAlgorithmUtils();
        // Of the three impedances, only the last, 450, feeds this calculation. The current year is
        // passed as well, so the expected values are computed the same way at run time.
        assertEquals(expected.getTFR(70f, (byte) 1, 175f, 30, 450, year), data.getBodyComposition().getFatRate(), 1e-4f);
        assertEquals(expected.getBMR(70f, (byte) 1, 175f, 30, 450, year), data.getBodyComposition().getBasalMetabolicRate(), 1e-2f);
        assertEquals(4, data.getElectrodeNumber());
    }

    @Test
    public void poleCalculationFlagsOutOfRangeAndRejectsMissingInput() {
        List<BodyCompositionCalculationData> answers = new ArrayList<>();
        // The last impedance, 50, is out of range, so the answer is code 0 with checkFlag 1, the
        // weight kept and no composition.
        calculator.queryFourPoleComposition(profile, measure(impedance(600, 500, 50)), (code, data) -> {
            assertEquals(0, code);
            answers.add(data);
        });
        BodyCompositionCalculationData flagged = answers.get(0);
        assertEquals(1, flagged.getCheckFlag());
        assertEquals(70f, flagged.getWeight(), 0f);
        assertNull(flagged.getBodyComposition());
        // A one-element array lets the lambda keep the code, since captured locals must be
        // effectively final.
        int[] code = {-1};
        calculator.queryEightPoleDoubleComposition(profile, null, (value, data) -> code[0] = value);
        assertEquals(1, code[0]);
    }
}
