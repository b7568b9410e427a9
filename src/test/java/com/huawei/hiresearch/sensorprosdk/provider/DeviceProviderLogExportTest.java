package com.huawei.hiresearch.sensorprosdk.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import com.huawei.hiresearch.sensorprosdk.SensorApplication;
import com.huawei.hiresearch.sensorprosdk.devicecontrol.DeviceManagerService;
import com.huawei.hiresearch.sensorprosdk.devicemgr.DeviceStatusManager;
import com.huawei.hiresearch.sensorprosdk.devicemgr.HwDeviceManager;
import com.huawei.hiresearch.watch.DeviceControlHandler;
import com.huawei.hiresearch.watch.FileTransferHandler;
import com.huawei.hiresearch.watch.StandInWatch;
import com.huawei.hiresearch.watch.WatchFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Log export from DeviceProvider, on the stand-in watch's service-10 LOG files.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceProviderLogExportTest {
    @Test
    public void exportDeviceLogWritesTheWatchsLogFilesIntoTheFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorApplication.setContext(app);
        DeviceStatusManager.getInstance().registerListener();
        BlockingQueue<Object> answers = new LinkedBlockingQueue<>();
        // This callback feeds the same queue the export answer goes to. Any state queued after 2
        // would be polled in place of the export result and fail that assertion. The "log" key is
        // what removes it at the end.
        DeviceManagerService.getInstance().addStateCallback("log", (code, info) -> answers.add(info.getDeviceConnectState()));
        BluetoothDevice device = WatchFixture.device(app, "00:11:22:33:44:55", "ZENITH W1");
        // A fixed seed gives 700 repeatable pseudo-random bytes, so the byte-for-byte comparison
        // below catches any reordering or truncation in the transfer.
        byte[] errors = new byte[700];
        new Random(3).nextBytes(errors);
        // notes.txt is put on the watch too but is absent from the expected path set, so the
        // export must pick only the .log files.
        FileTransferHandler files = new FileTransferHandler(100, 250)
            .put(0, "mcu_error.log", errors).put(0, "gpu_event.log", "boot ok\n".getBytes()).put(0, "notes.txt", new byte[3]);
        StandInWatch watch = WatchFixture.watch(device, new DeviceControlHandler(7, "W1", "1.0.3", "SN-77")).register(10, files);
        HwDeviceManager.getInstance().connectDevice(device);
        // Skips every state other than 2. A 5-second poll that returns null fails with "not
        // connected".
        for (Object state = answers.poll(5, TimeUnit.SECONDS); !Integer.valueOf(2).equals(state); state = answers.poll(5, TimeUnit.SECONDS)) {
            assertNotNull("not connected", state);
        }

        File folder = new File(app.getCacheDir(), "logs");
        // The reported paths go into a TreeSet, so the comparison ignores the order in which the
        // export lists them.
        new DeviceProvider().exportDeviceLog(folder.getPath(), (code, paths) -> answers.add(code + " " + new TreeSet<>(paths)));
        String mcu = new File(folder, "mcu_error.log").getPath();
        String gpu = new File(folder, "gpu_event.log").getPath();
        assertEquals("0 " + new TreeSet<>(Arrays.asList(mcu, gpu)), answers.poll(5, TimeUnit.SECONDS));
        assertArrayEquals(errors, Files.readAllBytes(new File(mcu).toPath()));
        assertEquals("boot ok\n", new String(Files.readAllBytes(new File(gpu).toPath())));

        DeviceManagerService.getInstance().removeStateCallback("log");
        DeviceManagerService.getInstance().disconnectCurrent();
        watch.leave();
    }
}
