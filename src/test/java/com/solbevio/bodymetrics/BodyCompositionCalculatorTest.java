/*
 * Checks the body-age bounds: with 40 as the age argument, one parameter set yields exactly 50 and
 * the other 30, ten years above and below.
 */
package com.solbevio.bodymetrics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BodyCompositionCalculatorTest {
    @Test
    public void bodyAgeStaysWithinTenYearsOfTheRealAge() {
        BodyCompositionCalculator calculator = new BodyCompositionCalculator();
        calculator.setParameters(120f, 160f, (byte) 0, 40, 600f);
        assertEquals(50f, calculator.getBodyAge(), 0f);
        calculator.setParameters(60f, 180f, (byte) 1, 40, 300f);
        assertEquals(30f, calculator.getBodyAge(), 0f);
    }
}
