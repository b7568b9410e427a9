/*
 * Drives a firmware upgrade end to end. OtaManager or UpgradeProvider connects the simulated
 * watch, whose service 9 handler takes the file in numbered units, and the test reads the single
 * outcome string the callback queues. The device is found differently on the two start paths:
 * startOtaByDeviceInfo is followed by a found broadcast, while startOtaByBluetoothDevice needs a
 * device a scan already returned. Timers run on the SDK's common thread against Robolectric's
 * clock, so the tests move the clock with ShadowSystemClock and then wait for that thread.
 * outcome() also waits for the link to drop, so each upgrade ends unlinked before the next starts.
 */
package com.huawei.hiresearch.sensorprosdk.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.huawei.hiresearch.sensorprosdk.SensorApplication;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.devicecontrol.DeviceManagerService;
import com.huawei.hiresearch.sensorprosdk.devicemgr.DeviceStatusManager;
import com.huawei.hiresearch.sensorprosdk.provider.UpgradeProvider;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceDiscoverCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProOtaCallback;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.watch.DeviceControlHandler;
import com.huawei.hiresearch.watch.FirmwareUpdateHandler;
import com.huawei.hiresearch.watch.StandInWatch;
import com.huawei.hiresearch.watch.WatchFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Firmware upgrade from OtaManager, behind UpgradeProvider's licence gate, on the stand-in
 * watch's service 9.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaManagerTest {
    /**
     * One entry per end of an upgrade: "success", or "error " followed by the code.
     */
    private final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();

    /**
     * Every progress report; only the last one and the count are checked.
     */
    private final List<SensorProOtaCallback.ReceivePackageInfo> progress = new ArrayList<>();

    /**
     * Connect states from DeviceManagerService, which outcome() reads to wait for state 3.
     */
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();

    private final SensorProOtaCallback callback = new SensorProOtaCallback() {
        @Override
        public void onProgress(ReceivePackageInfo info) {
            progress.add(info);
        }

        @Override
        public void onSuccess() {
            outcomes.add("success");
        }

        @Override
        public void onError(int errorCode) {
            outcomes.add("error " + errorCode);
        }
    };

    private Application app;

    private BluetoothDevice device;

    private StandInWatch watch;

    /**
     * 600 component bytes with seed 7 give an 812-byte file, which the watch serves and which is
     * written to disk.
     */
    private final byte[] firmware = OtaFileInfoTest.firmware("2.1.0", 600, 7);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SensorApplication.setContext(app);
        DeviceStatusManager.getInstance().registerListener();
        DeviceManagerService.getInstance().addStateCallback("ota", (code, info) -> states.add(info.getDeviceConnectState()));
        device = WatchFixture.device(app, "00:11:22:33:44:55", "ZENITH W1");
    }

    @After
    public void tearDown() {
        DeviceManagerService.getInstance().removeStateCallback("ota");
        watch.leave();
    }

    @Test
    public void upgradeRunsToSuccessWithProgressByDeviceInfoAndByBluetoothDevice() throws Exception {
        String path = OtaFileInfoTest.write(firmware, "fw.bin");
        UpgradeProvider.getInstance().begin(app, new SensorProDeviceInfo(device), path, callback);
        // Through UpgradeProvider the start is refused with 120002, already queued when begin
        // returns, since the poll does not wait.
        assertEquals("error 120002", outcomes.poll());

        FirmwareUpdateHandler service9 = new FirmwareUpdateHandler(firmware, 1, 109);
        assertEquals("success", byDeviceInfo(service9, path));
        // The watch took units 0 to 8, the whole file.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8), service9.getUnits());
        SensorProOtaCallback.ReceivePackageInfo last = progress.get(progress.size() - 1);
        assertEquals(firmware.length, last.getTotal());
        assertEquals(firmware.length, last.getCurrent());
        // There are more progress reports than units, and the last one stands at the file's full
        // length.
        assertTrue(progress.size() > 9);

        // The same upgrade started from a scanned BluetoothDevice also succeeds.
        assertEquals("success", byBluetoothDevice(new FirmwareUpdateHandler(firmware, 0, 209), path));
    }

    @Test
    public void anUnreadableFileADeviceErrorAndAnUnscannedDeviceEachEndInTheirCodeOnce() throws Exception {
        byte[] unreadable = firmware.clone();
        // Byte 140 is the time block's type; 9 makes the file unreadable, reported as 150052.
        unreadable[140] = 9;
        FirmwareUpdateHandler service9 = new FirmwareUpdateHandler(firmware, 1, 109);
        assertEquals("error 150052", byDeviceInfo(service9, OtaFileInfoTest.write(unreadable, "bad.bin")));
        byte[] other = firmware.clone();
        // The watch's copy differs from the file in one component byte, and the upgrade ends in
        // 150054.
        other[500]++;
        assertEquals("error 150054", byBluetoothDevice(new FirmwareUpdateHandler(other, 1, 109),
            OtaFileInfoTest.write(firmware, "fw.bin")));
        BluetoothDevice unscanned = WatchFixture.device(app, "00:11:22:33:44:99", "ZENITH W2");
        // A device no scan returned is refused with 120009 before the start call returns.
        OtaManager.getInstance().startOtaByBluetoothDevice(app, unscanned, OtaFileInfoTest.write(firmware, "fw.bin"), callback);
        assertEquals("error 120009", outcomes.poll());

        // the transfer's and the connect's 30 s timers have nothing left to report
        assertNull(afterSeconds(31));
    }

    @Test
    public void aResumedUpgradeSendsOnlyTheUnitsTheWatchLacks() throws Exception {
        FirmwareUpdateHandler service9 = new FirmwareUpdateHandler(firmware, 0, 109);
        // The watch already holds units 0 to 2, so only 3 to 8 are sent.
        service9.setHeldUnits(3);
        assertEquals("success", byDeviceInfo(service9, OtaFileInfoTest.write(firmware, "fw.bin")));
        assertEquals(Arrays.asList(3, 4, 5, 6, 7, 8), service9.getUnits());
    }

    @Test
    public void aTargetNotUpWithin30sIsConnectedAgainAsScannedAndGivenUpOnceAfterThreeRetries() throws Exception {
        String path = OtaFileInfoTest.write(firmware, "fw.bin");
        OtaManager.getInstance().startOtaByDeviceInfo(app, new SensorProDeviceInfo(device), path, callback);
        WatchFixture.found(app, device);
        // the first connect finds no watch; the retry reconnects the scanned device
        watch = WatchFixture.watch(device, new DeviceControlHandler(7, "W1", "1.0.3", "SN-77"))
            .register(9, new FirmwareUpdateHandler(firmware, 1, 109));
        // Past the 30 s connect timer the retry runs, finds the watch that now answers, and the
        // upgrade completes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        assertEquals("success", outcome());

        // a watch that never comes up: three retries, then one connect error
        BluetoothDevice silent = WatchFixture.device(app, "00:11:22:33:44:66", "ZENITH W3");
        // No fixture answers for this device, so every connect attempt runs out its timer.
        OtaManager.getInstance().startOtaByBluetoothDevice(app, scanned(silent), path, callback);
        List<String> reported = new ArrayList<>();
        // Six 31 s steps: the first three each start a retry, the fourth brings the single 120005,
        // and the last two show nothing follows.
        for (int i = 0; i < 6; i++) {
            reported.add(afterSeconds(31));
        }
        assertEquals(Arrays.asList(null, null, null, "error 120005", null, null), reported);
    }

    /**
     * What is reported once the clock has moved on and the SDK's common thread has run its due
     * timers.
     */
    private String afterSeconds(int seconds) throws Exception {
        // Moves the clock; timers whose time has come are then due on the common thread.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        CountDownLatch idle = new CountDownLatch(1);
        // The countdown is posted behind what the common thread's looper already holds, so once it
        // runs the due timers have run too.
        new Handler(ThreadManager.getInstance().getSensorProCommonThread().getLooper()).post(idle::countDown);
        assertTrue(idle.await(5, TimeUnit.SECONDS));
        // Null when nothing was reported within half a second.
        return outcomes.poll(500, TimeUnit.MILLISECONDS);
    }

    private String byDeviceInfo(FirmwareUpdateHandler service9, String path) throws Exception {
        // The watch serves device control plus the given service 9 handler; the found broadcast
        // after the start lets the device-info path see the device.
        watch = WatchFixture.watch(device, new DeviceControlHandler(7, "W1", "1.0.3", "SN-77")).register(9, service9);
        OtaManager.getInstance().startOtaByDeviceInfo(app, new SensorProDeviceInfo(device), path, callback);
        WatchFixture.found(app, device);
        return outcome();
    }

    private String byBluetoothDevice(FirmwareUpdateHandler service9, String path) throws Exception {
        // The device must come from a scan before the watch is set up and the upgrade starts.
        BluetoothDevice scanned = scanned(device);
        watch = WatchFixture.watch(device, new DeviceControlHandler(7, "W1", "1.0.3", "SN-77")).register(9, service9);
        OtaManager.getInstance().startOtaByBluetoothDevice(app, scanned, path, callback);
        return outcome();
    }

    /**
     * The app's BluetoothDevice comes from a scan, as DeviceManagerService connects only those.
     */
    private BluetoothDevice scanned(BluetoothDevice device) throws Exception {
        BlockingQueue<BluetoothDevice> found = new LinkedBlockingQueue<>();
        // Only the discovered callback matters here; the others stay empty.
        DeviceManagerService.getInstance().startScan(Arrays.asList("ZENITH"), new SensorProDeviceDiscoverCallback() {
            @Override
            public void onDeviceDiscovered(BluetoothDevice bluetoothDevice) {
                found.add(bluetoothDevice);
            }

            @Override
            public void onDeviceDiscoveryFinished() {
            }

            @Override
            public void onDeviceDiscoveryCanceled() {
            }

            @Override
            public void onFailure(int errorCode) {
            }
        });
        WatchFixture.found(app, device);
        // Null if the scan did not report the device within 5 seconds.
        return found.poll(5, TimeUnit.SECONDS);
    }

    /**
     * The upgrade's outcome; the link is down again when it returns.
     */
    private String outcome() throws InterruptedException {
        // Waits up to 10 seconds for the outcome, then skips states until 3; if no state arrives
        // within 5 seconds the loop ends anyway and the outcome is still returned.
        String outcome = outcomes.poll(10, TimeUnit.SECONDS);
        Integer state = states.poll(5, TimeUnit.SECONDS);
        while (state != null && state != 3) {
            state = states.poll(5, TimeUnit.SECONDS);
        }
        return outcome;
    }
}
