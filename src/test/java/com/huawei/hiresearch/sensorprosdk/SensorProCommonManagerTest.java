/*
 * Checks the device-type catalogue that SensorProCommonManager reads for the app. It covers the
 * names, the count of 10 types, lookups by type number and by device name, and a null result for
 * anything unknown.
 */
package com.huawei.hiresearch.sensorprosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.hiresearch.sensorprosdk.datatype.device.SupportVersion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SensorProCommonManagerTest {
    @Test
    public void catalogueReadsEveryDeviceTypeAsset() {
        Context context = RuntimeEnvironment.getApplication();
        SensorProCommonManager manager = SensorProCommonManager.getInstance();
        assertTrue(manager.getSupportDeviceNames(context).containsAll(java.util.Arrays.asList("ZENITH", "ACME", "Scale107")));
        assertEquals(10, manager.getAllSupportTypes(context).size());
        assertEquals("ACME", manager.getSupportType(context, 3).getFilterNames()[0]);
        // A full device name such as my-zenith-01, not just the bare ZENITH, resolves to type 1,
        // whose BT type is also 1.
        SupportVersion watch = manager.getSupportType(context, "my-zenith-01");
        assertEquals(1, watch.getDeviceItemType());
        assertEquals(1, watch.getBTType());
        // An unknown name and type 99 both give null rather than throwing.
        assertNull(manager.getSupportType(context, "OTHER"));
        assertNull(manager.getSupportType(context, 99));
    }
}
