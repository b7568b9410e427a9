package com.huawei.hiresearch.sensorprosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;

import com.huawei.hiresearch.sensorprosdk.devicemgr.DeviceIdHolder;
import com.huawei.hiresearch.sensorprosdk.utils.AuthValidUtils;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start-up first: getInstance must throw before any init in this JVM. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SensorProManagerTest {
    @Test
    public void aInitStartsTheSdkAndItsProviders() {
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
        assertEquals("SN-1", DeviceIdHolder.getInstance().getCurrentId());
        assertSame(app, SensorApplication.getContext());
        assertSame(manager.getDeviceProvider(), manager.getDeviceProvider());
        assertNotNull(manager.getCustomProvider());
        assertNotNull(manager.getHealthProvider());
        assertNotNull(manager.getMotionProvider());
        assertNotNull(manager.getDownloadProvider());
    }

    @Test
    public void bLicenceGateRefusesTheAuthInfo() {
        SensorProManager.init(RuntimeEnvironment.getApplication(), "");
        assertFalse(AuthValidUtils.isAuthValidStatus());
        assertFalse(AuthValidUtils.isJoinHiResearchStatus());
        int[] code = {0};
        SensorProManager.getInstance().getMotionProvider().getTodayTotalMotion((c, data) -> code[0] = c);
        assertEquals(120002, code[0]);
    }
}
