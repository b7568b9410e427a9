/*
 * Initializes SensorScaleManager with the application, then checks that the measure, info and
 * calculation providers exist. It also checks that the base provider's catalogue of supported
 * scales answers both by item-type number and by device name.
 */
package com.huawei.hiresearch.sensorfat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.huawei.hiresearch.sensorfat.provider.ScaleBaseProvider;
import com.huawei.hiresearch.sensorfat.provider.ScaleCalculationProvider;
import com.huawei.hiresearch.sensorfat.provider.ScaleInfoProvider;
import com.huawei.hiresearch.sensorfat.provider.ScaleMeasureProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensorScaleManagerTest {
    @Test
    public void initReachesProvidersAndCatalogue() {
        SensorScaleManager.init(RuntimeEnvironment.getApplication());
        ScaleBaseProvider base = ScaleBaseProvider.getInstance();
        assertNotNull(ScaleMeasureProvider.getInstance());
        assertNotNull(ScaleInfoProvider.getInstance());
        assertNotNull(ScaleCalculationProvider.getInstance());
        assertEquals("Scale103", base.getSupportType(103).getFilterNames()[0]);
        // A name that extends beyond the model part still resolves to item type 105.
        assertEquals(105, base.getSupportType("scale105-A1B2").getDeviceItemType());
        // Unknown numbers and names give null rather than throwing.
        assertNull(base.getSupportType(99));
        assertNull(base.getSupportType("Band"));
    }
}
