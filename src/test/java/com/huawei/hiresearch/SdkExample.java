/*
 * Runs the sensor SDK from start to finish in one Robolectric test that prints each callback and
 * asserts nothing. After SensorProManager starts, each section builds a watch on the same
 * Bluetooth device through WatchFixture, registering message handlers under service numbers, then
 * connects through DeviceManagerService or HwDeviceManager, waits for connect state 2, runs
 * provider calls and disconnects. One DeviceControlHandler is reused throughout, and every wait is
 * a latch or a queue poll bounded to five or ten seconds whose result is ignored, so a step that
 * never answers only slows the run and shows as a missing line of output.
 */
package com.huawei.hiresearch;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.huawei.hihealthkit.data.store.HiHealthDataStore;
import com.huawei.hiresearch.common.model.response.MessageDataResponse;
import com.huawei.hiresearch.sensor.annotation.KitDataSample;
import com.huawei.hiresearch.sensor.model.bean.inner.base.InnerDeviceBasicData;
import com.huawei.hiresearch.sensor.model.bean.query.DataQuery;
import com.huawei.hiresearch.sensor.service.read.HealthDataQueryClient;
import com.huawei.hiresearch.sensorprosdk.SensorProManager;
import com.huawei.hiresearch.sensorprosdk.collect.CustomDataService;
import com.huawei.hiresearch.sensorprosdk.core.sleep.model.SleepDetailUserInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.DataCollectConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.SensorProUniteCollectTypeConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.devicecontrol.DeviceManagerService;
import com.huawei.hiresearch.sensorprosdk.devicemgr.HwDeviceManager;
import com.huawei.hiresearch.sensorprosdk.ota.OtaFileInfoTest;
import com.huawei.hiresearch.sensorprosdk.ota.OtaManager;
import com.huawei.hiresearch.sensorprosdk.provider.DeviceProvider;
import com.huawei.hiresearch.sensorprosdk.provider.HealthProvider;
import com.huawei.hiresearch.sensorprosdk.provider.UpgradeProvider;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProOtaCallback;
import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SensorProSleepDetailCallback;
import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SleepAlgDetailData;
import com.huawei.hiresearch.watch.AlarmHandler;
import com.huawei.hiresearch.watch.CollectHandler;
import com.huawei.hiresearch.watch.CommonFileHandler;
import com.huawei.hiresearch.watch.DeviceControlHandler;
import com.huawei.hiresearch.watch.FileTransferHandler;
import com.huawei.hiresearch.watch.FirmwareUpdateHandler;
import com.huawei.hiresearch.watch.FitnessHandler;
import com.huawei.hiresearch.watch.StandInWatch;
import com.huawei.hiresearch.watch.WatchFixture;
import com.huawei.hiresearch.watch.WorkoutHandler;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The library's one short example, under Robolectric, printing what happens: the wearable SDK
 * starts, a gated call is refused by the licence gate, then behind the gate the stand-in watch
 * (stubs/com/huawei/hiresearch/watch) is connected and tells its battery level; the health app's
 * kit answers a query. Run it with {@code mvn -q test -Dtest=SdkExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Kit sample type for id 10001, the same id the saved sample uses below; its public fields
     * startTime and steps match the keys of that JSON.
     */
    @KitDataSample(id = 10001) public static class Steps extends InnerDeviceBasicData { public long startTime; public int steps; }

    /**
     * Query client for Steps; between asks queryData for the range start to end with no further
     * criteria, passing null as the third DataQuery argument.
     */
    static class StepsClient extends HealthDataQueryClient {
        StepsClient(Context context) { super(context, 1); }
        Observable<MessageDataResponse<List<Steps>>> between(long start, long end) { return queryData(new DataQuery(start, end, null), Steps.class); }
    }

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SensorProManager.init(application, "");
        DeviceProvider devices = SensorProManager.getInstance().getDeviceProvider();
        // Prints every device state code the provider reports for the rest of the run.
        devices.registerStateMonitor((code, info) -> System.out.println("registerStateMonitor: " + code));

        // Behind the licence gate: the service the provider calls, and the watch in reach.
        BluetoothDevice device = WatchFixture.device(application, "00:11:22:33:44:55", "ZENITH W1");
        // Reused in every section, so the battery level 76 set next is the one the watch holds
        // whenever getBattery runs.
        DeviceControlHandler watchControl = new DeviceControlHandler(7, "W1", "1.0.3", "SN-77");
        watchControl.setBatteryLevel(76);
        // Binds the handler to the device; later sections call watch again to attach the handlers
        // they need.
        WatchFixture.watch(device, watchControl);
        CountDownLatch connected = new CountDownLatch(1);
        DeviceManagerService service = DeviceManagerService.getInstance();
        // Named callback that opens the connected latch once state 2 arrives; other states are
        // only printed.
        service.addStateCallback("example", (code, info) -> {
            System.out.println("state " + info.getDeviceConnectState() + ": " + info);
            if (info.getDeviceConnectState() == 2) {
                connected.countDown();
            }
        });
        service.connect(new SensorProDeviceInfo(device), (code, message) -> System.out.println("connect: " + code));
        // The device is reported found only after connect is issued, an order every section that
        // uses found keeps.
        WatchFixture.found(application, device);
        // The await's result is ignored, so a connection that never comes costs five seconds and
        // the run continues.
        connected.await(5, TimeUnit.SECONDS);
        CountDownLatch battery = new CountDownLatch(1);
        // Prints the reported level as a percentage, then releases the latch.
        devices.getBattery((code, level) -> {
            System.out.println("getBattery: " + code + ", " + level + "%");
            battery.countDown();
        });
        battery.await(5, TimeUnit.SECONDS);
        // Disconnects so the next section can connect again with a different handler set.
        service.disconnectCurrent();

        // One steps sample at startTime 1000, inside the 0 to 5000 range queried next.
        HiHealthDataStore.saveSample(10001, "{\"startTime\":1000,\"steps\":512}");
        // blockingFirst waits for the first response, and fastjson prints it whole.
        System.out.println(JSON.toJSONString(new StepsClient(application).between(0, 5000).blockingFirst()));

        // Collection, ECG, files, history, atrial: a gated call refused; behind the gate, at the
        // service, the watch (services 10 and 44 added) pushes a heart rate to the registered callback; a collect file downloads.
        HealthProvider health = SensorProManager.getInstance().getHealthProvider();
        health.startRealtimeMeasureData(new DataCollectConfigure(), (code, data) -> System.out.println("startRealtimeMeasureData: " + code));
        CollectHandler collect = new CollectHandler(100, 250);
        // register returns the watch, so handlers chain: service 10 collects and service 44 serves
        // a 512-byte, zero-filled collect_data0.bin.
        StandInWatch watch = WatchFixture.watch(device, watchControl).register(10, collect)
            .register(44, new CommonFileHandler(300, 120).put("collect_data0.bin", new byte[512]));
        CountDownLatch up = new CountDownLatch(1);
        // Two counts are needed: one heart-rate callback and one download result.
        CountDownLatch collected = new CountDownLatch(2);
        // A fresh latch, because connected is already at zero and would not wait.
        service.addStateCallback("collect", (code, info) -> { if (info.getDeviceConnectState() == 2) up.countDown(); });
        service.connect(new SensorProDeviceInfo(device), (code, message) -> { });
        WatchFixture.found(application, device);
        up.await(5, TimeUnit.SECONDS);
        // Registered before collection starts, so the pushed heart rate has a receiver.
        health.registerNotificationHRCallback((code, hr) -> { System.out.println("heart rate: " + code + ", " + hr.getHrValue()); collected.countDown(); });
        // Only when startUniteCollect answers does the watch push one hr sample with 72 and one
        // spo2 sample with 97, both at the same timestamp.
        CustomDataService.getInstance().startUniteCollect(new SensorProUniteCollectTypeConfigure().setCollectHr(true), null,
            (code, data) -> collect.push(watch, CollectHandler.hr(1700000000L, 72), CollectHandler.spo2(1700000000L, 97)));
        SensorProManager.getInstance().getDownloadProvider().downloadDataFileByNumber(1, (code, finish) -> {
            System.out.println("downloadDataFileByNumber: " + code);
            collected.countDown();
        });
        collected.await(5, TimeUnit.SECONDS);
        service.disconnectCurrent();
        // Activity, workouts, alarms, sleep: the watch again with services 7, 8, 10, 23; an alarm
        // query and sleep staging (sleep files, then the algorithm) from the providers.
        CountDownLatch again = new CountDownLatch(1);
        service.addStateCallback("activity", (code, info) -> { if (info.getDeviceConnectState() == 2) { again.countDown(); } });
        // Night start in epoch seconds; the sleep files and the getSleepDetails range are offsets
        // from it.
        int night = 1700000040;
        // Handlers for services 7, 23, 8 and 10; alarm 1 is enabled at 7:30 with mask 0x1F and
        // name Work, the values queryAlarmClock prints back as name, hour and minute.
        WatchFixture.watch(device, watchControl).register(7, new FitnessHandler()).register(23, new WorkoutHandler())
            .register(8, new AlarmHandler().putAlarm(1, true, 7, 30, 0x1F, "Work")).register(10, new FileTransferHandler(100, 250)
                .put(1, "sleep_state.bin", ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(night).putInt(night + 360).array())
                .put(1, "sleep_data.bin", ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(night).putShort((short) 1).array()));
        // Connects through HwDeviceManager with no found step, unlike the first two sections.
        HwDeviceManager.getInstance().connectDevice(device);
        again.await(5, TimeUnit.SECONDS);
        // Two counts are needed: the alarm answer and the final sleep response; progress calls do
        // not count down.
        CountDownLatch answered = new CountDownLatch(2);
        SensorProManager.getInstance().getCustomProvider().queryAlarmClock((code, data) -> {
            System.out.println("queryAlarmClock: " + code + ", " + data.get(0).getAlarmName() + " " + data.get(0).getAlarmClockHour() + ":" + data.get(0).getAlarmClockMin());
            answered.countDown();
        });
        // Only the age, 40, is set on the sleeper's info.
        SleepDetailUserInfo sleeper = new SleepDetailUserInfo();
        sleeper.setAge(40);
        // The range is night to night + 3600 seconds, one hour, which covers both timestamps in
        // the sleep files.
        SensorProManager.getInstance().getHealthProvider().getSleepDetails(sleeper, night, night + 3600, new SensorProSleepDetailCallback<SleepAlgDetailData>() {
            @Override public void onProgress(int code, int percent) { System.out.println("getSleepDetails: " + percent + "%"); }
            @Override public void onResponse(int code, SleepAlgDetailData data) {
                System.out.println("getSleepDetails: " + code + ", minutes " + Arrays.toString(data.getSleepStatus()));
                answered.countDown();
            }
        });
        answered.await(5, TimeUnit.SECONDS);
        service.disconnectCurrent();
        // Log export (ungated) and firmware upgrade (gated: refused, then run from OtaManager) on the watch's services 10 and 9.
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        service.addStateCallback("upgrade", (code, info) -> states.add(info.getDeviceConnectState()));
        // Service 10 now serves only mcu_error.log with the text boot ok, put under first argument
        // 0.
        WatchFixture.watch(device, watchControl).register(10, new FileTransferHandler(100, 250).put(0, "mcu_error.log", "boot ok\n".getBytes()));
        HwDeviceManager.getInstance().connectDevice(device);
        // The loop body is empty: it polls until state 2 arrives, or stops after five silent
        // seconds, when poll returns null.
        for (Integer state = states.poll(5, TimeUnit.SECONDS); state != null && state != 2; state = states.poll(5, TimeUnit.SECONDS)) { }
        CountDownLatch done = new CountDownLatch(1);
        // Log files go under logs in the app cache directory; the callback prints the resulting
        // paths.
        devices.exportDeviceLog(application.getCacheDir() + "/logs", (code, paths) -> { System.out.println("exportDeviceLog: " + code + ", " + paths); done.countDown(); });
        done.await(5, TimeUnit.SECONDS);
        service.disconnectCurrent();
        // Waits the same way for state 3, so the upgrade starts only once the previous link is
        // down.
        for (Integer state = states.poll(5, TimeUnit.SECONDS); state != null && state != 3; state = states.poll(5, TimeUnit.SECONDS)) { }
        byte[] image = OtaFileInfoTest.firmware("2.1.0", 600, 7);
        String path = OtaFileInfoTest.write(image, "fw.bin");
        // Two counts, because the upgrade is started twice, through UpgradeProvider and then
        // OtaManager, and each run ends in onSuccess or onError.
        CountDownLatch upgraded = new CountDownLatch(2);
        SensorProOtaCallback upgrade = new SensorProOtaCallback() {
            @Override public void onProgress(ReceivePackageInfo info) { }
            @Override public void onSuccess() { System.out.println("upgrade: success"); upgraded.countDown(); }
            @Override public void onError(int code) { System.out.println("upgrade: " + code); upgraded.countDown(); }
        };
        // Started before the watch has service 9, and without a found step.
        UpgradeProvider.getInstance().begin(application, new SensorProDeviceInfo(device), path, upgrade);
        // The firmware handler on service 9 gets the same image bytes that were written to fw.bin.
        WatchFixture.watch(device, watchControl).register(9, new FirmwareUpdateHandler(image, 1, 109));
        OtaManager.getInstance().startOtaByDeviceInfo(application, new SensorProDeviceInfo(device), path, upgrade);
        // The device is reported found only after the OTA start, as with connect earlier.
        WatchFixture.found(application, device);
        // Ten seconds, twice the other waits.
        upgraded.await(10, TimeUnit.SECONDS);
    }
}
