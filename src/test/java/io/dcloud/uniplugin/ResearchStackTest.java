/*
 * Checks under Robolectric that building one ResearchStack for project code P-42 starts every SDK
 * it uses. After that, the bridge holds an API client for the code and the research manager a
 * study project with the same code. The sensor, sensor-pro device provider and scale singletons
 * all exist, and the auth check reports not valid.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.huawei.hiresearch.bridge.BridgeManager2;
import com.huawei.hiresearch.research.ResearchManager2;
import com.huawei.hiresearch.sensor.SensorManager;
import com.huawei.hiresearch.sensorfat.provider.ScaleBaseProvider;
import com.huawei.hiresearch.sensorprosdk.SensorProManager;
import com.huawei.hiresearch.sensorprosdk.utils.AuthValidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plug-in's start: every SDK set going for one research project. */
@RunWith(RobolectricTestRunner.class)
public class ResearchStackTest {
    @Test
    public void startsEverySdkForTheProject() {
        // The instance is not kept: the checks below read only the singletons that its
        // construction sets up, keyed by the same project code.
        new ResearchStack(RuntimeEnvironment.getApplication(), "P-42");
        assertNotNull(BridgeManager2.getInstance().getApiClient("P-42"));
        assertEquals("P-42", ResearchManager2.getInstance().getStudyProject("P-42").getProjectCode());
        assertNotNull(SensorManager.getInstance());
        assertNotNull(SensorProManager.getInstance().getDeviceProvider());
        assertFalse(AuthValidUtils.isAuthValidStatus());
        assertNotNull(ScaleBaseProvider.getInstance());
    }
}
