/*
 * Connects the SDK to a StandInWatch for one test. The constructor sets the SDK's context, builds
 * the watch with its services, starts a connect and blocks until the state callback reports 2;
 * close waits for 3 instead. Tests reach the service handlers through the public fields, and
 * callback plus poll turn SDK answers into ordered "label code" strings. Both the constructor and
 * close add and then remove a state callback under the label "link".
 */
package com.huawei.hiresearch.watch;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import com.huawei.hiresearch.sensorprosdk.SensorApplication;
import com.huawei.hiresearch.sensorprosdk.devicecontrol.DeviceManagerService;
import com.huawei.hiresearch.sensorprosdk.devicemgr.DeviceStatusManager;
import com.huawei.hiresearch.sensorprosdk.devicemgr.HwDeviceManager;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in watch with services 10, 35 and 44, connected to the SDK (state 2) under a name
 * the device catalogue knows: "ZENITH ..." is a watch, "ACME ..." a band.
 */
public final class WatchLink {
    public final CollectHandler collect = new CollectHandler(100, 250);

    public final CommonFileHandler files = new CommonFileHandler(300, 120);

    public final AtrialHandler atrial = new AtrialHandler();

    public final StandInWatch watch;

    /** "label code" of each answer a {@link #callback} hears, in order. */
    public final BlockingQueue<String> codes = new LinkedBlockingQueue<>();

    /** The last non-null data each labelled callback heard. */
    public final Map<String, Object> values = new ConcurrentHashMap<>();

    public WatchLink(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorApplication.setContext(app);
        DeviceStatusManager.getInstance().registerListener();
        // one address per name: the SDK keeps the name it first saw at an address
        BluetoothDevice device = WatchFixture.device(app, String.format("00:11:22:33:55:%02X", name.hashCode() & 0xFF), name);
        watch = WatchFixture.watch(device, new DeviceControlHandler(7, "W1", "1.0.3", "SN-77"))
            .register(10, collect).register(35, atrial).register(44, files);
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        // Registered before connectDevice, so the report of state 2 cannot arrive before anyone
        // listens.
        DeviceManagerService.getInstance().addStateCallback("link", (code, info) -> states.add(info.getDeviceConnectState()));
        HwDeviceManager.getInstance().connectDevice(device);
        // Other states are skipped; a 5-second silence leaves state null and fails with "watch not
        // connected".
        for (Integer state = states.poll(5, TimeUnit.SECONDS); state == null || state != 2; state = states.poll(5, TimeUnit.SECONDS)) {
            if (state == null) {
                throw new AssertionError("watch not connected");
            }
        }
        DeviceManagerService.getInstance().removeStateCallback("link");
    }

    /**
     * The watch goes and the SDK disconnects (state 3 reported before this returns).
     */
    public void close() throws InterruptedException {
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        DeviceManagerService.getInstance().addStateCallback("link", (code, info) -> states.add(info.getDeviceConnectState()));
        watch.leave();
        DeviceManagerService.getInstance().disconnectCurrent();
        // Stops on state 3 or after 5 seconds without a report; unlike the constructor, silence is
        // not an error here.
        for (Integer state = states.poll(5, TimeUnit.SECONDS); state != null && state != 3; state = states.poll(5, TimeUnit.SECONDS)) {
            // until the link is down
        }
        DeviceManagerService.getInstance().removeStateCallback("link");
    }

    /** A callback that records its answers under the label. */
    public <T> SensorProCallback<T> callback(String label) {
        // Non-null data overwrites the label's value, but every answer, null data included, adds a
        // code line.
        return (code, data) -> {
            if (data != null) {
                values.put(label, data);
            }
            codes.add(label + " " + code);
        };
    }

    /** The next count answers, each waited for up to 5 s (null if none came). */
    public List<String> poll(int count) throws InterruptedException {
        String[] polled = new String[count];
        // Each missing answer costs 5 s and stays null in the list, so a caller can assert on the
        // nulls.
        for (int i = 0; i < count; i++) {
            polled[i] = codes.poll(5, TimeUnit.SECONDS);
        }
        return Arrays.asList(polled);
    }
}
