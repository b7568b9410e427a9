/*
 * Checks BtConnectionManager's frame format and how the live link reads frames off the socket
 * stream. A frame is sync byte 0x5A, a two-byte body length, the body, then two check bytes that
 * parseFrame verifies; any wrong part makes parseFrame return null. The link test connects a
 * simulated watch, writes frames into the phone's socket input by hand and counts the bond replies
 * the phone sends back, so each good frame must give exactly one reply.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import com.huawei.hiresearch.sensorprosdk.SensorApplication;
import com.huawei.hiresearch.sensorprosdk.devicecontrol.DeviceManagerService;
import com.huawei.hiresearch.sensorprosdk.devicemgr.DeviceStatusManager;
import com.huawei.hiresearch.sensorprosdk.devicemgr.HwDeviceManager;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.watch.DeviceControlHandler;
import com.huawei.hiresearch.watch.StandInWatch;
import com.huawei.hiresearch.watch.WatchFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BtConnectionManagerTest {
    @Test
    public void frameCarriesTheBodyBehindSyncLengthAndCrc() {
        // A 5-byte body gives 5A, 0005 and the body, 8 bytes ahead of the check bytes, for a
        // 10-byte frame.
        byte[] frame = BtConnectionManager.buildFrame(HEXUtils.hexToBytes("0108010164"));
        assertEquals("5A00050108010164", HEXUtils.byteToHex(frame).substring(0, 16));
        assertArrayEquals(HEXUtils.hexToBytes("0108010164"), BtConnectionManager.parseFrame(frame));
        byte[] badCrc = frame.clone();
        // Byte 9 is the last of the frame's two trailing check bytes.
        badCrc[9] ^= 1;
        byte[] badSync = frame.clone();
        badSync[0] = 0x5B;
        byte[] badLength = frame.clone();
        // The length's low byte now says 4 while 5 body bytes follow.
        badLength[2] = 4;
        assertNull(BtConnectionManager.parseFrame(badCrc));
        assertNull(BtConnectionManager.parseFrame(badSync));
        assertNull(BtConnectionManager.parseFrame(badLength));
    }

    @Test
    public void linkJoinsSplitFramesSeparatesJoinedOnesAndDropsBadOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what SensorProManager.init does for the link (SensorProManagerTest wants no init before its own)
        SensorApplication.setContext(app);
        DeviceStatusManager.getInstance().registerListener();
        DeviceManagerService service = DeviceManagerService.getInstance(); // answers the bond requests
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        DeviceStatusManager.getInstance().addCallback("link", (code, info) -> states.add(info.getConnectState()));
        BluetoothDevice device = WatchFixture.device(app, "00:11:22:33:44:77", "ZENITH W2");
        DeviceControlHandler control = new DeviceControlHandler(7, "W2", "2.0.0", "SN-78");
        StandInWatch watch = WatchFixture.watch(device, control);
        // Bytes written here reach the phone's side of the socket as if the watch sent them.
        OutputStream toPhone = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();
        HwDeviceManager.getInstance().connectDevice(device);
        assertEquals(1, (int) states.poll(5, TimeUnit.SECONDS));
        assertEquals(2, (int) states.poll(5, TimeUnit.SECONDS));

        // The watch asks for a bond; the phone answers service 1 command 28 with tag 1 of length 1
        // holding 00.
        control.requestBond(watch);
        assertEquals("011C010100", HEXUtils.byteToHex(watch.awaitRequest(1, 28, 5000)));
        byte[] bond = BtConnectionManager.buildFrame(HEXUtils.hexToBytes("011C010101"));
        byte[] badCrc = bond.clone();
        badCrc[badCrc.length - 1] ^= 1;
        // A frame with a broken check value and a good one arrive in one write: the bad one is
        // dropped and the good one read, giving a single reply.
        toPhone.write(HEXUtils.hexToBytes(HEXUtils.byteToHex(badCrc) + HEXUtils.byteToHex(bond)));
        toPhone.flush();
        assertEquals("011C010100", HEXUtils.byteToHex(watch.awaitRequest(1, 28, 5000)));
        // The good frame is split after 5 bytes, with a pause between the halves; it is joined and
        // answered once.
        toPhone.write(bond, 0, 5);
        toPhone.flush();
        Thread.sleep(50);
        toPhone.write(bond, 5, bond.length - 5);
        toPhone.flush();
        assertEquals("011C010100", HEXUtils.byteToHex(watch.awaitRequest(1, 28, 5000)));
        // With a wait of 0 no extra reply is pending, so the bad frame produced none.
        assertNull(watch.awaitRequest(1, 28, 0));

        service.disconnectCurrent();
        assertEquals(3, (int) states.poll(5, TimeUnit.SECONDS));
        DeviceStatusManager.getInstance().addCallback("link", null);
        watch.leave();
    }
}
