package com.huawei.hiresearch.sensorprosdk.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import com.huawei.hiresearch.sensorprosdk.SensorApplication;
import com.huawei.hiresearch.sensorprosdk.callback.MapResponseCallback;
import com.huawei.hiresearch.sensorprosdk.devicemgr.DeviceStatusManager;
import com.huawei.hiresearch.sensorprosdk.devicemgr.HwDeviceManager;
import com.huawei.hiresearch.sensorprosdk.devicecontrol.DeviceManagerService;
import com.huawei.hiresearch.watch.DeviceControlHandler;
import com.huawei.hiresearch.watch.FileTransferHandler;
import com.huawei.hiresearch.watch.StandInWatch;
import com.huawei.hiresearch.watch.WatchFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Service-10 file transfer on the stand-in watch: list, parameters, information, chunks, end.
 */
@RunWith(RobolectricTestRunner.class)
public class TransFileServiceTest {
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    private StandInWatch watch;

    private FileTransferHandler files;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorApplication.setContext(app);
        DeviceStatusManager.getInstance().registerListener();
        BluetoothDevice device = WatchFixture.device(app, "00:11:22:33:44:55", "ZENITH W1");
        files = new FileTransferHandler(100, 250);
        watch = WatchFixture.watch(device, new DeviceControlHandler(7, "W1", "1.0.3", "SN-77")).register(10, files);
        DeviceManagerService.getInstance().addStateCallback("test", (code, info) -> answers.add(info.getDeviceConnectState()));
        HwDeviceManager.getInstance().connectDevice(device);
        for (Object state = answers.poll(5, TimeUnit.SECONDS); !Integer.valueOf(2).equals(state); state = answers.poll(5, TimeUnit.SECONDS)) {
            if (state == null) {
                throw new AssertionError("not connected");
            }
        }
    }

    @After
    public void tearDown() {
        DeviceManagerService.getInstance().removeStateCallback("test");
        DeviceManagerService.getInstance().disconnectCurrent();
        watch.leave();
    }

    @Test
    public void filesOfTheTypeComeInChunksOfFrames() throws Exception {
        byte[] rri = new byte[600];
        for (int i = 0; i < rri.length; i++) {
            rri[i] = (byte) i;
        }
        files.put(38, "rri_a.bin", rri).put(10, "hr.bin", new byte[] {1});
        TransFileService.getInstance().startTransfer(new FileTransferRequest(FileTransferRequest.FileType.RRIFILE, 100, 200),
            new MapResponseCallback() {
                @Override
                public void onProgress(int fileId, int current, int total) {
                }

                @Override
                public void onResponse(int code, Map<String, byte[]> result) {
                    answers.add(code + ":" + result.keySet());
                    answers.add(result);
                }
            });
        assertEquals("100000:[rri_a.bin]", answers.poll(5, TimeUnit.SECONDS));
        Map<String, byte[]> result = (Map<String, byte[]>) answers.poll(5, TimeUnit.SECONDS);
        assertArrayEquals(rri, result.get("rri_a.bin"));
    }
}
