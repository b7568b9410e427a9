/*
 * Checks the SensorManager singleton's start-up rule: getInstance throws IllegalStateException
 * until init has been given a context and a SensorConfig, and returns an instance afterwards.
 */
package com.huawei.hiresearch.sensor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.huawei.hiresearch.sensor.config.SensorConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensorManagerTest {
    @Test
    public void initAsResearchStackDoesMakesTheManager() {
        try {
            // This probe must run before init below, because once init has run the call no longer
            // throws.
            SensorManager.getInstance();
            fail("getInstance before init");
        } catch (IllegalStateException expected) {
            // not initialized yet
        }
        SensorManager.init(RuntimeEnvironment.getApplication(), new SensorConfig(60000));
        assertNotNull(SensorManager.getInstance());
    }
}
