/*
 * Drives the phone's Bluetooth link to a simulated watch through DeviceManagerService,
 * DeviceProvider and HwDeviceManager, and checks the connect states and answers they report. Every
 * test starts from setUp, which gives the SDK its context, starts DeviceStatusManager's listener
 * and records each device connect state the service reports into states. The answers queue
 * collects the codes and values that asynchronous callbacks hand back. The usual path is the
 * connect and awaitState helpers: a connect answers 0, then the states reach 2. tearDown removes
 * the callback, drops any current link and takes the watch away before the next test.
 */
package com.huawei.hiresearch.sensorprosdk.devicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.huawei.hiresearch.sensorprosdk.SensorApplication;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.devicemgr.DeviceStatusManager;
import com.huawei.hiresearch.sensorprosdk.devicemgr.HwDeviceManager;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.devicemgr.core.BtPairManager;
import com.huawei.hiresearch.sensorprosdk.provider.DeviceProvider;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceDiscoverCallback;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.watch.DeviceControlHandler;
import com.huawei.hiresearch.watch.StandInWatch;
import com.huawei.hiresearch.watch.WatchFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The link as DeviceManagerService's public calls drive it, on the stand-in watch.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerServiceTest {
    private static final String MAC = "00:11:22:33:44:55";

    /**
     * Connect states in arrival order; awaitState consumes from it, so states passed over while
     * waiting for a later one are gone for later waits.
     */
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();

    /**
     * Result codes or "code:level" strings from callbacks, polled with a 5 s limit where the
     * answer comes later and without a wait where it must already be there.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    private Application app;

    private DeviceManagerService service;

    private BluetoothDevice device;

    private DeviceControlHandler control;

    private StandInWatch watch;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // what SensorProManager.init does for the link (SensorProManagerTest wants no init before its own)
        SensorApplication.setContext(app);
        DeviceStatusManager.getInstance().registerListener();
        service = DeviceManagerService.getInstance();
        // Registered under the key "test"; the state callback test removes this same key to prove
        // nothing more reaches states.
        service.addStateCallback("test", (code, info) -> states.add(info.getDeviceConnectState()));
        device = WatchFixture.device(app, MAC, "ZENITH W1");
        // Product type 7 and "SN-77" come back from the handshake as the connected device's
        // product type and hardware version.
        control = new DeviceControlHandler(7, "W1", "1.0.3", "SN-77");
        watch = WatchFixture.watch(device, control);
    }

    @After
    public void tearDown() {
        service.removeStateCallback("test");
        service.disconnectCurrent();
        watch.leave();
    }

    @Test
    public void scanReportsCatalogueDevicesOnceAndRefusesOthers() throws Exception {
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        SensorProDeviceDiscoverCallback callback = new SensorProDeviceDiscoverCallback() {
            @Override
            public void onDeviceDiscovered(BluetoothDevice found) {
                events.add(found.getName());
            }

            @Override
            public void onDeviceDiscoveryFinished() {
                events.add("finished");
            }

            @Override
            public void onDeviceDiscoveryCanceled() {
                events.add("canceled");
            }

            @Override
            public void onFailure(int errorCode) {
                events.add(String.valueOf(errorCode));
            }
        };
        // Name filters match without regard to case: "zenith" accepts "ZENITH W1".
        service.startScan(Arrays.asList("zenith"), callback);
        WatchFixture.found(app, device);
        // Not matching the filter, this device is never reported.
        WatchFixture.found(app, WatchFixture.device(app, "00:11:22:33:44:66", "Kitchen scale"));
        // Found a second time, the watch is not reported again; the expected list holds its name
        // once.
        WatchFixture.found(app, device);
        WatchFixture.discoveryFinished(app);
        service.startScan(Arrays.asList("ZENITH"), callback);
        // A scan stopped before discovery finishes reports "canceled".
        service.stopScan();
        // A filter naming a device outside the catalogue is refused through onFailure with 120001.
        service.startScan(Arrays.asList("Kitchen"), callback);
        // Both of the provider's scan entry points answer 120002 through onFailure in this setup.
        new DeviceProvider().scanDevices(Arrays.asList("ZENITH"), callback);
        new DeviceProvider().scanDevice(1, callback);
        assertEquals(Arrays.asList("ZENITH W1", "finished", "canceled", "120001", "120002", "120002"), events);
    }

    @Test
    public void connectHandshakesToState2AndABadProductTypeFailsWithState4() throws Exception {
        connect();
        DeviceInfo connected = service.getConnectedDevice();
        assertEquals(7, connected.getProductType());
        assertEquals("SN-77", connected.getHardwareVersion());
        // The handshake set the watch's clock, so the handler holds a time once connect returns.
        assertNotNull(control.getTime());

        service.disconnectCurrent();
        awaitState(3);
        // A watch reporting product type -1 still accepts the connect request (answer 0), but the
        // link then reports state 4 and never counts as connected.
        watch = WatchFixture.watch(device, new DeviceControlHandler(-1, "W1", "1.0.3", "SN-77"));
        service.connectDevice(device, (code, message) -> answers.add(code));
        assertEquals(0, answers.poll(5, TimeUnit.SECONDS));
        awaitState(4);
        assertFalse(service.isDeviceConnected());

        watch = WatchFixture.watch(device, control);
        // With the good handler back, HwDeviceManager's own connect reaches state 2 without any
        // found broadcast.
        HwDeviceManager.getInstance().connectDevice(device);
        awaitState(2);
    }

    @Test
    public void stateCallbacksFollowTheLinkUntilTheWatchLeaves() throws Exception {
        BlockingQueue<Integer> raw = new LinkedBlockingQueue<>();
        // This lower-level callback keeps seeing every state, even after the service callback is
        // removed further down.
        DeviceStatusManager.getInstance().addCallback("test", (code, info) -> raw.add(info.getConnectState()));
        connect();
        // the callbacks read the link's DeviceInfo, which the next state changes: take each first
        assertEquals(Arrays.asList(1, 2), Arrays.asList(raw.poll(5, TimeUnit.SECONDS), raw.poll(5, TimeUnit.SECONDS)));
        assertTrue(service.isDeviceConnected());
        assertEquals(MAC, service.getActiveDevice().getDeviceAddress());
        assertEquals(MAC, service.getConnectedDevice().getDeviceAddress());

        // The watch going away, with no call from the phone, is enough to take the link to state
        // 3.
        watch.leave();
        awaitState(3);
        assertFalse(service.isDeviceConnected());
        assertNull(service.getConnectedDevice());
        assertEquals(3, (int) raw.poll(5, TimeUnit.SECONDS));

        // From here the service callback is gone: DeviceStatusManager still reports 1, 2 and 3 for
        // the second connect, and states must stay empty.
        service.removeStateCallback("test");
        watch = WatchFixture.watch(device, control);
        HwDeviceManager.getInstance().connectDevice(device);
        assertEquals(Arrays.asList(1, 2), Arrays.asList(raw.poll(5, TimeUnit.SECONDS), raw.poll(5, TimeUnit.SECONDS)));
        service.disconnectCurrent();
        assertEquals(3, (int) raw.poll(5, TimeUnit.SECONDS));
        DeviceStatusManager.getInstance().addCallback("test", null);
        assertTrue(states.isEmpty());
    }

    @Test
    public void batteryAndTimeComeFromTheWatch() throws Exception {
        DeviceProvider provider = new DeviceProvider();
        // Before any connect, the battery request answers 120007.
        provider.getBattery((code, level) -> answers.add(code));
        assertEquals(120007, answers.poll(5, TimeUnit.SECONDS));
        connect();
        control.setBatteryLevel(76);
        // The provider reports success as 0, while requestBatteryLevel on the service passes
        // 100000; both carry the level the handler was last set to.
        provider.getBattery((code, level) -> answers.add(code + ":" + level));
        assertEquals("0:76", answers.poll(5, TimeUnit.SECONDS));
        control.setBatteryLevel(42);
        service.requestBatteryLevel((code, level) -> answers.add(code + ":" + level));
        assertEquals("100000:42", answers.poll(5, TimeUnit.SECONDS));

        // A wait of 0 takes the handshake's already recorded service 1 command 5 request, so the
        // next await sees only the one setDeviceTime sends.
        assertNotNull(watch.awaitRequest(1, 5, 0)); // the handshake's
        provider.setDeviceTime(1700000000L, (code, result) -> answers.add(code));
        assertEquals(0, answers.poll(5, TimeUnit.SECONDS));
        // Service 1, command 5; tag 1 of length 4 carries 0x6553F100, which is 1700000000, and tag
        // 2 of length 2 carries 0000.
        assertEquals("0105" + "01046553F100" + "02020000", HEXUtils.byteToHex(watch.awaitRequest(1, 5, 5000)));
        assertEquals(1700000000L, control.getTime());
        // syncTime answers 100000 where the provider's setDeviceTime answers 0, and it sends its
        // own command 5 request.
        service.syncTime(1700000100L, (code, result) -> answers.add(code));
        assertEquals(100000, answers.poll(5, TimeUnit.SECONDS));
        assertNotNull(watch.awaitRequest(1, 5, 5000));
        assertEquals(1700000100L, control.getTime());

        // The private receiver is fired by hand with ACTION_TIME_CHANGED; it sends the phone's
        // current time, checked against the clock to within 5 seconds.
        Field receiver = HwDeviceManager.class.getDeclaredField("timeChangeReceiver");
        receiver.setAccessible(true);
        ((BroadcastReceiver) receiver.get(HwDeviceManager.getInstance())).onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertNotNull(watch.awaitRequest(1, 5, 5000));
        assertEquals(System.currentTimeMillis() / 1000, control.getTime(), 5);
    }

    @Test
    public void anOlderBandSetsTimeAloneInItsHandshakeAndTellsItsBatteryInItsRecord() throws Exception {
        // A band named outside the watch line, connected only through HwDeviceManager, with no
        // scan.
        BluetoothDevice band = WatchFixture.device(app, "00:11:22:33:44:88", "ACME B1");
        watch = WatchFixture.watch(band, control);
        HwDeviceManager.getInstance().connectDevice(band);
        awaitState(2);
        // Hex characters 24 to 27 are request bytes 12 and 13: right after service, command and
        // the two time items (12 bytes), the band's handshake time request carries tag 3 of length
        // 1.
        assertEquals("0301", HEXUtils.byteToHex(watch.awaitRequest(1, 5, 0)).substring(24, 28)); // 12/24 h clock
        // A wait of 0 shows no service 1 command 7 request was made while the band connected.
        assertNull(watch.awaitRequest(1, 7, 0));
        control.setBatteryLevel(64);
        // The band's battery still arrives as 100000 with the level.
        service.requestBatteryLevel((code, level) -> answers.add(code + ":" + level));
        assertEquals("100000:64", answers.poll(5, TimeUnit.SECONDS));
        service.disconnectDevice(new SensorProDeviceInfo(band), (code, message) -> answers.add(code));
        assertEquals(0, answers.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void disconnectAndForget() throws Exception {
        SensorProDeviceInfo info = new SensorProDeviceInfo(device);
        // Before any connect, removeBTDevice answers 120002 at once: the poll without a timeout
        // finds it.
        new DeviceProvider().removeBTDevice(info, (code, message) -> answers.add(code));
        assertEquals(120002, answers.poll());
        connect();
        // disconnect takes no callback; only the state change to 3 shows it worked.
        service.disconnect(info);
        awaitState(3);

        // A fresh fixture brings the watch back for the second connect.
        watch = WatchFixture.watch(device, control);
        connect();
        // disconnectDevice answers 0 and also forgets the device: findDeviceByIdentify then gives
        // product type -1 and there is no active device.
        service.disconnectDevice(info, (code, message) -> answers.add(code));
        assertEquals(0, answers.poll(5, TimeUnit.SECONDS));
        awaitState(3);
        assertEquals(-1, service.findDeviceByIdentify(MAC).getProductType());
        assertNull(service.getActiveDevice());
    }

    @Test
    public void aBondLostElsewhereLeavesTheWatchConnectedAndAFailedPairingReportsState4() throws Exception {
        // The band is linked once and dropped, then the watch is connected before the band's bond
        // is reported lost.
        BluetoothDevice band = WatchFixture.device(app, "00:11:22:33:44:89", "ACME B1");
        watch = WatchFixture.watch(band, control);
        HwDeviceManager.getInstance().connectDevice(band);
        awaitState(2);
        service.disconnectCurrent();
        awaitState(3);
        watch = WatchFixture.watch(device, control);
        connect();
        // Losing the other device's bond leaves the watch's link up: the battery request still
        // succeeds.
        bondChanged(band);
        control.setBatteryLevel(55);
        service.requestBatteryLevel((code, level) -> answers.add(code + ":" + level));
        assertEquals("100000:55", answers.poll(5, TimeUnit.SECONDS));

        service.disconnectCurrent();
        awaitState(3);
        BluetoothDevice unbonded = WatchFixture.device(app, "00:11:22:33:44:99", "ZENITH W3");
        // A device that starts unbonded and whose bond creation succeeds gets as far as state 1.
        shadowOf(unbonded).setBondState(BluetoothDevice.BOND_NONE);
        shadowOf(unbonded).setCreatedBond(true);
        HwDeviceManager.getInstance().connectDevice(unbonded);
        awaitState(1);
        // Its bond dropping to NONE during the connect ends in state 4.
        bondChanged(unbonded);
        awaitState(4);
    }

    /** The device's bond went to NONE, as the adapter broadcasts it. */
    private void bondChanged(BluetoothDevice bonded) throws Exception {
        // Reaches BtPairManager's private bondReceiver by reflection and feeds it the broadcast
        // the adapter would send, with EXTRA_BOND_STATE set to BOND_NONE.
        Field receiver = BtPairManager.class.getDeclaredField("bondReceiver");
        receiver.setAccessible(true);
        ((BroadcastReceiver) receiver.get(BtPairManager.getInstance())).onReceive(app, new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, bonded).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE));
    }

    private void connect() throws InterruptedException {
        // The service connects only a device its scan finds, so the found broadcast must follow
        // the connect call; the answer is 0 and the states then reach 2.
        service.connect(new SensorProDeviceInfo(device), (code, message) -> answers.add(code));
        WatchFixture.found(app, device);
        assertEquals(0, answers.poll(5, TimeUnit.SECONDS));
        awaitState(2);
    }

    private void awaitState(int state) throws InterruptedException {
        // Keeps taking states until the wanted one, skipping others such as 1; it fails once 5
        // seconds pass with no new state, so a state consumed by an earlier call is not found
        // again.
        for (Integer next = states.poll(5, TimeUnit.SECONDS); next != null; next = states.poll(5, TimeUnit.SECONDS)) {
            if (next == state) {
                return;
            }
        }
        throw new AssertionError("no state " + state);
    }
}
