/*
 * Starts SensorProManager as a fresh process would and checks that its providers come up. It then
 * checks that, with the auth info given to init, the licence checks report false and a provider
 * call is answered with 120002.
 */
package com.huawei.hiresearch.sensorprosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;

import java.lang.reflect.Field;

import com.huawei.hiresearch.sensorprosdk.devicemgr.DeviceIdHolder;
import com.huawei.hiresearch.sensorprosdk.utils.AuthValidUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensorProManagerTest {
    @Test
    public void initStartsTheSdkAndItsProviders() throws Exception {
        // as in a new process: other tests in this JVM may have run init already
        Field instance = SensorProManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        try {
            SensorProManager.getInstance();
            fail("getInstance before init");
        } catch (IllegalStateException expected) {
            // not initialized yet
        }
        Context app = RuntimeEnvironment.getApplication();
        SensorProManager.init(app, "");
        SensorProManager.setDebugLog(true);
        SensorProManager.setFileRecord(false);
        SensorProManager manager = SensorProManager.getInstance();
        manager.rebuildHiResearchAuth(app, "");
        manager.setSN("SN-1");
        // setSN stores the id that DeviceIdHolder then reports as current.
        assertEquals("SN-1", DeviceIdHolder.getInstance().getCurrentId());
        assertSame(app, SensorApplication.getContext());
        // The same device provider object comes back on each call.
        assertSame(manager.getDeviceProvider(), manager.getDeviceProvider());
        assertNotNull(manager.getCustomProvider());
        assertNotNull(manager.getHealthProvider());
        assertNotNull(manager.getMotionProvider());
        assertNotNull(manager.getDownloadProvider());
    }

    @Test
    public void licenceGateRefusesTheAuthInfo() {
        SensorProManager.init(RuntimeEnvironment.getApplication(), "");
        assertFalse(AuthValidUtils.isAuthValidStatus());
        assertFalse(AuthValidUtils.isJoinHiResearchStatus());
        int[] code = {0};
        // The callback fills code[0] before the call returns, since it is read straight after.
        // 120002 is the same refusal code the scale tests get from the gate.
        SensorProManager.getInstance().getMotionProvider().getTodayTotalMotion((c, data) -> code[0] = c);
        assertEquals(120002, code[0]);
    }
}
