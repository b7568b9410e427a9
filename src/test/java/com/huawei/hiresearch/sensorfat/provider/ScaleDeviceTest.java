/*
 * Drives the scale SDK end to end against a BodyFatScale that ScaleRig places behind Robolectric's
 * Bluetooth shadows. Each test builds a rig for one scale name, scans for it through FatDeviceMgr,
 * connects, and then exercises a provider. ScaleBaseProvider calls are checked to be refused with
 * 120002. FatDeviceMgr and the measure and info providers are followed through the frames the
 * scale receives, where the first two hex characters of a frame name the command. The SDK objects
 * are singletons that live across tests, so every test ends in disconnect(), which waits until no
 * GATT is held.
 */
package com.huawei.hiresearch.sensorfat.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.os.SystemClock;

import com.huawei.hiresearch.scale.BodyFatScale;
import com.huawei.hiresearch.sensorfat.devicemgr.FatDeviceMgr;
import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleConnectManager;
import com.huawei.hiresearch.sensorfat.devicemgr.ble.GattHelper;
import com.huawei.hiresearch.sensorfat.devicemgr.command.scale.measure.MultiMeasureCommand;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.scale.UserProfileInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceDiscoverCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceStateCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

/** The scale operations on the stand-in scale; the licence gate refuses, so they run behind it. */
@RunWith(RobolectricTestRunner.class)
public class ScaleDeviceTest {
    /**
     * The address given to the scale; it is looked up as the remote device and used as the
     * identify of the SensorProDeviceInfo when connecting by info.
     */
    private static final String MAC = "A4:C1:38:5E:0F:21";
    private ScaleRig rig;

    /**
     * Each call replaces the shared rig field that the tests and disconnect() read, so rig(...)
     * must come before any use of rig.
     */
    private ScaleRig rig(String name) {
        Calendar clock = Calendar.getInstance();
        // The scale clock starts in 2001, so a current year on it after connecting shows the time
        // the SDK wrote. The firmware numbers 2, 5 and 7 come back as version "2.5.7".
        clock.set(2001, Calendar.JANUARY, 1, 0, 0, 0);
        rig = new ScaleRig(new BodyFatScale(name, MAC, new int[] {2, 5, 7}, clock));
        return rig;
    }

    /** A stand-in named for the type, found by a scan for the type and connected up to its time sync. */
    private ScaleRig connected(int type) {
        return connect(rig("Scale" + type), type);
    }

    private ScaleRig connect(ScaleRig r, int type) {
        Discovery found = new Discovery();
        FatDeviceMgr.getInstance().startDiscovery(type, found);
        r.advertise();
        // Only the first discovered device is waited for; any later ones stay unused in
        // found.devices.
        assertTrue(r.await(found.latch));
        FatDeviceMgr.getInstance().connectSelectedDevice(found.devices.get(0));
        // Command 08 is the last start-up exchange waited for, so callers begin with the
        // connection set up as far as that frame.
        assertTrue(ScaleRig.await(() -> commands(r).contains("08")));
        return r;
    }

    private static List<String> commands(ScaleRig r) {
        // Keeps only the first two hex characters of each received frame, the command code, in the
        // order the scale got them.
        return r.scale.getReceived().stream().map(s -> s.substring(0, 2)).collect(Collectors.toList());
    }

    private static UserProfileInfo profile(int age) {
        UserProfileInfo profile = new UserProfileInfo(178, 1, age);
        profile.setHuid("user-42");
        return profile;
    }

    @After
    public void disconnect() {
        // The singletons carry connection state into the next test. The link is therefore torn
        // down, the handler threads are drained, and the GATT reference is awaited to be null
        // before another test starts.
        ScaleBaseProvider.getInstance().disconnect();
        ScaleRig.settle();
        assertTrue(ScaleRig.await(() -> GattHelper.getGatt() == null));
    }

    @Test
    public void scanFindsTheScaleOnceAndIsCancelled() {
        rig("Scale104");
        Discovery refused = new Discovery();
        // Both provider calls answer through onFailure with 120002 before any scan starts, so
        // nothing is advertised to them.
        ScaleBaseProvider.getInstance().scanDevices(Arrays.asList("Scale104"), refused);
        ScaleBaseProvider.getInstance().scanDevice(104, refused);
        assertEquals(Arrays.asList("failure 120002", "failure 120002"), refused.events);

        Discovery byName = new Discovery();
        FatDeviceMgr.getInstance().startScan(Arrays.asList("Scale104"), byName);
        // The scale is advertised twice but reported once: the expected events hold a single found
        // entry before the cancel.
        rig.advertise();
        rig.advertise();
        assertTrue(rig.await(byName.latch));
        ScaleBaseProvider.getInstance().cancelBTDeviceDiscovery();
        assertEquals(Arrays.asList("found Scale104", "canceled"), byName.events);

        Discovery byType = new Discovery();
        FatDeviceMgr.getInstance().startDiscovery(104, byType);
        rig.advertise();
        assertTrue(rig.await(byType.latch));
        // Connecting to the found device ends this discovery with "finished". It is heard by the
        // time connectSelectedDevice returns, since the events are checked at once.
        FatDeviceMgr.getInstance().connectSelectedDevice(byType.devices.get(0));
        assertEquals(Arrays.asList("found Scale104", "finished"), byType.events);
    }

    @Test
    public void scanThePlatformRefusesEndsInAFailure() {
        rig("Scale104");
        // the adapter is still turning on: LE scans are refused
        shadowOf(rig.adapter).setBleScanAlwaysAvailable(false);
        shadowOf(rig.adapter).setState(BluetoothAdapter.STATE_TURNING_ON);
        Discovery refused = new Discovery();
        FatDeviceMgr.getInstance().startDiscovery(104, refused);
        // The refusal comes through the SDK's threads, so the test waits for the first event
        // instead of checking straight away.
        assertTrue(ScaleRig.await(() -> !refused.events.isEmpty()));
        // The adapter is put back on before asserting. The SDK holds this adapter for the whole
        // run, so leaving it turning on would carry into later tests.
        shadowOf(rig.adapter).setState(BluetoothAdapter.STATE_ON);
        assertEquals(Arrays.asList("failure 10004"), refused.events);
    }

    @Test
    public void connectsByAddressAndByDeviceWithTheStartUpExchanges() {
        rig("Scale104");
        SensorProDeviceInfo info = new SensorProDeviceInfo();
        info.setDeviceItemType(104);
        info.setDeviceIdentify(MAC);
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        // All three ScaleBaseProvider calls answer 120002 before returning, each before the next
        // call starts.
        ScaleBaseProvider.getInstance().connectBTDevice(rig.device, (code, s) -> codes.add(code));
        ScaleBaseProvider.getInstance().directConnectDevice(info, (code, s) -> codes.add(code));
        ScaleBaseProvider.getInstance().removeBTDevice(info, (code, s) -> codes.add(code));
        assertEquals(Arrays.asList(120002, 120002, 120002), codes);

        // The scale is advertised only after this call, which is what lets the connect by info
        // find the address.
        FatDeviceMgr.getInstance().connectDevice(info, (code, s) -> codes.add(code));
        rig.advertise();
        assertTrue(ScaleRig.await(() -> commands(rig).containsAll(Arrays.asList("08", "20"))));
        // stop measuring, version, then heartbeat and time (the phone's clock)
        assertEquals(Arrays.asList("26", "0C"), commands(rig).subList(0, 2));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), rig.scale.getClock().get(Calendar.YEAR));
        FatDeviceMgr.getInstance().disconnectDevice();
        // State 3 is reported as soon as disconnectDevice returns. settle then lets the handler
        // threads finish the teardown before the reconnect.
        assertEquals(3, FatBleConnectManager.getInstance().getConnectState());
        ScaleRig.settle();

        FatDeviceMgr.getInstance().connectSelectedDevice(rig.device);
        // The connect reaches state 2. The final size check of 3 shows that the connectDevice
        // callback added no code during the test.
        assertTrue(ScaleRig.await(() -> FatBleConnectManager.getInstance().getConnectState() == 2));
        ScaleBaseProvider.getInstance().disconnect();
        assertEquals(3, FatBleConnectManager.getInstance().getConnectState());
        assertEquals(3, codes.size());
    }

    @Test
    public void scaleOfHiddenCharacteristicsStopsBeforeItsHandshake() {
        rig("Scale101");
        Discovery found = new Discovery();
        FatDeviceMgr.getInstance().startDiscovery(101, found);
        rig.advertise();
        assertTrue(rig.await(found.latch));
        FatDeviceMgr.getInstance().connectSelectedDevice(found.devices.get(0));
        // the handshake's first command (1002) would go on a hidden characteristic: stop before it
        assertTrue(ScaleRig.await(() -> GattHelper.getService(BodyFatScale.SERVICE.toString()) != null));
        assertEquals(1, FatBleConnectManager.getInstance().getConnectState());
        assertTrue(rig.scale.getReceived().isEmpty());
    }

    @Test
    public void stateMonitorsHearConnectingConnectedDisconnected() {
        rig("Scale106");
        List<Integer> named = Collections.synchronizedList(new ArrayList<>());
        List<Integer> unnamed = Collections.synchronizedList(new ArrayList<>());
        // The provider refuses this named registration by calling the monitor with code 120002 and
        // null info, which is why the lambda falls back to the code.
        SensorProDeviceStateCallback namedMonitor = (code, info) -> named.add(info == null ? code : info.getDeviceConnectState());
        SensorProDeviceStateCallback unnamedMonitor = (code, info) -> unnamed.add(info.getDeviceConnectState());
        ScaleBaseProvider.getInstance().registerStateMonitor("app", namedMonitor);
        assertEquals(Arrays.asList(120002), named);
        named.clear();
        // The same monitor is registered again through FatDeviceMgr under the same key, and is
        // later removed through ScaleBaseProvider with that key.
        FatDeviceMgr.getInstance().registerStateCallback("app", namedMonitor);
        ScaleBaseProvider.getInstance().registerStateMonitor(unnamedMonitor);

        connect(rig, 106);
        ScaleBaseProvider.getInstance().disconnect();
        ScaleRig.settle();
        ScaleBaseProvider.getInstance().removeStateMonitor("app");
        ScaleBaseProvider.getInstance().removeStateMonitor(unnamedMonitor);
        // A snapshot of what named has heard; the second disconnect, after removal, must add
        // nothing to it.
        List<Integer> before = new ArrayList<>(named);
        ScaleBaseProvider.getInstance().disconnect();
        ScaleRig.settle();
        assertEquals(before, named);
        for (List<Integer> heard : Arrays.asList(named, unnamed)) {
            // States can be reported more than once, so only their first appearances are compared,
            // and those must run 1, 2, 3.
            assertEquals(Arrays.asList(1, 2, 3), heard.stream().distinct().collect(Collectors.toList()));
        }
    }

    @Test
    public void infoAfterConnectingComesFromTheScale() {
        connected(106);
        ScaleInfoProvider info = ScaleInfoProvider.getInstance();
        // 106 comes from the connected type, and "2.5.7" from the firmware numbers given in
        // rig(...).
        assertEquals(106, info.querySupportType());
        assertEquals("2.5.7", info.queryDeviceVersion());
        // the old scales' version frame carries no serial number
        assertEquals("", info.queryDeviceSN());
        assertEquals("Scale106", info.queryDeviceName());
    }

    @Test
    public void changeUserTakesAValidProfileAndRefusesAnInvalidOne() {
        connected(104);
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        // Age 30 is accepted with 0 and age 12 is refused with 120003. Both answer before
        // returning, since the list is checked at once.
        ScaleMeasureProvider.getInstance().changeUser(profile(30), (code, value) -> codes.add(code));
        ScaleMeasureProvider.getInstance().changeUser(profile(12), (code, value) -> codes.add(code));
        assertEquals(Arrays.asList(0, 120003), codes);
    }

    @Test
    public void singleMeasurementOnAnOldScaleEndsInCompositionOfItsWeightAndImpedance() {
        connected(104);
        Result result = new Result();
        ScaleMeasureProvider.getInstance().measureSingleRealtime(profile(30), result);
        // stepOn is held back until the scale has received 09, the user profile.
        assertTrue(ScaleRig.await(() -> commands(rig).contains("09")));
        // 72.4 comes back as the weight and 480 as the leg-to-leg impedance, the one path these
        // assertions read from this scale.
        rig.scale.stepOn(72.4f, 480);
        assertTrue(rig.await(result.latch));
        assertEquals(0, result.code);
        assertEquals(72.4f, result.data.getMeasureData().getWeight(), 0.01f);
        assertEquals(480f, result.data.getMeasureData().getImpedance().getLeftToRightLegs(), 0.01f);
        // The year of the measurement time is compared with the scale's own clock.
        assertEquals(rig.scale.getClock().get(Calendar.YEAR), result.data.getMeasureData().getTime().getYear());
        assertTrue(result.data.getBodyComposition().getBasalMetabolicRate() > 0);
        // bond query, bond request, user profile; next measurement started after the result
        assertTrue(ScaleRig.await(() -> commands(rig).containsAll(Arrays.asList("24", "25", "09", "13"))));
        // the profile goes under the user's id, the one bonded and keyed with
        assertTrue(rig.scale.getReceived().stream().anyMatch(frame -> frame.startsWith("09:757365722D3432")));
    }

    @Test
    public void disconnectDuringAMeasurementAnswersThree() {
        connected(106);
        Result result = new Result();
        ScaleMeasureProvider.getInstance().measureSingleRealtime(profile(30), result);
        assertTrue(ScaleRig.await(() -> commands(rig).contains("09")));
        // leave() drops the link and keeps any reconnect from completing, so the running
        // measurement ends with code 3.
        rig.leave();
        assertTrue(rig.await(result.latch));
        assertEquals(3, result.code);
    }

    @Test
    public void scaleSayingItDisconnectsEndsAMeasurement() {
        connected(106);
        Result result = new Result();
        ScaleMeasureProvider.getInstance().measureSingleRealtime(profile(30), result);
        assertTrue(ScaleRig.await(() -> commands(rig).contains("09")));
        // This is Robolectric's uptime, moved on by await in 100 ms steps, so the 10 s limit
        // counts that clock and not wall time.
        long said = SystemClock.uptimeMillis();
        rig.scale.sayDisconnecting();
        assertTrue(rig.await(result.latch));
        // cancelled then, not at the measurement's 90 s time-out
        assertTrue(SystemClock.uptimeMillis() - said < 10000);
        assertEquals(1, result.code);
    }

    @Test
    public void multiAndPhaseMeasurementsStopAtTheirHiddenCharacteristic() {
        rig("Scale105");
        List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
        // The rig is never connected here, so the callback can only be answered by the time-out.
        ScaleMeasureProvider.getInstance().measureMultiRealtime(profile(30), (code, data) -> codes.add(code));
        // gender, age, height x 10 little-endian; no characteristic to write it to
        assertEquals("011EF406", MultiMeasureCommand.getInstance().getHexData().toUpperCase());
        // 91 s of looper time passes the 90 s measurement time-out, so the multi callback answers
        // 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(ScaleRig.await(() -> !codes.isEmpty()));
        assertEquals(Arrays.asList(1), codes);
        // the phase measurement is the 107 scale's; it ends at its time-out and at a disconnect
        FatDeviceMgr.getInstance().startDiscovery(107, new Discovery());
        List<Integer> phase = Collections.synchronizedList(new ArrayList<>());
        ScaleMeasureProvider.getInstance().measurePhaseRealtime(profile(40), (code, data) -> phase.add(code));
        // Age 40 turns the second byte to 28; the gender and height bytes stay 01 and F406.
        assertEquals("0128F406", MultiMeasureCommand.getInstance().getHexData().toUpperCase());
        assertTrue(rig.scale.getReceived().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(ScaleRig.await(() -> !phase.isEmpty()));
        // A second phase measurement, ended by the disconnect rather than the time-out, answers 3.
        // The multi callback still holds only its single 1.
        ScaleMeasureProvider.getInstance().measurePhaseRealtime(profile(40), (code, data) -> phase.add(code));
        ScaleBaseProvider.getInstance().disconnect();
        assertTrue(ScaleRig.await(() -> phase.size() == 2));
        assertEquals(Arrays.asList(1, 3), phase);
        assertEquals(Arrays.asList(1), codes);
    }

    @Test
    public void cancelMeasureStopsARunningMeasurement() {
        connected(104);
        Result result = new Result();
        ScaleMeasureProvider.getInstance().measureSingleRealtime(profile(30), result);
        assertTrue(ScaleRig.await(() -> commands(rig).contains("09")));
        ScaleMeasureProvider.getInstance().cancelMeasure();
        assertTrue(rig.await(result.latch));
        assertEquals(1, result.code);
        // The stop-measuring frame 26 must come after the last 09, so cancelling writes a stop to
        // the scale.
        assertTrue(ScaleRig.await(() -> commands(rig).lastIndexOf("26") > commands(rig).lastIndexOf("09")));
    }

    /** Discovery events as text; the latch opens at the first device. */
    private static final class Discovery implements SensorProDeviceDiscoverCallback {
        /**
         * Synchronized lists, because the SDK calls back on its own threads while the test thread
         * reads them.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        final List<BluetoothDevice> devices = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch latch = new CountDownLatch(1);

        @Override
        public void onDeviceDiscovered(BluetoothDevice device) {
            events.add("found " + device.getName());
            devices.add(device);
            latch.countDown();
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
        public void onFailure(int code) {
            events.add("failure " + code);
        }
    }

    private static final class Result implements
            com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback<BodyCompositionDetailData> {
        final CountDownLatch latch = new CountDownLatch(1);
        /**
         * -1 until answered. The fields are volatile because an SDK thread writes what the test
         * thread reads.
         */
        volatile int code = -1;
        volatile BodyCompositionDetailData data;

        @Override
        public void onResponse(int code, BodyCompositionDetailData data) {
            this.code = code;
            this.data = data;
            latch.countDown();
        }
    }
}
