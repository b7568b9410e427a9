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
import com.huawei.hiresearch.sensorprosdk.datatype.custom.DataCollectConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.SensorProUniteCollectTypeConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.devicecontrol.DeviceManagerService;
import com.huawei.hiresearch.sensorprosdk.provider.DeviceProvider;
import com.huawei.hiresearch.sensorprosdk.provider.HealthProvider;
import com.huawei.hiresearch.watch.CollectHandler;
import com.huawei.hiresearch.watch.CommonFileHandler;
import com.huawei.hiresearch.watch.DeviceControlHandler;
import com.huawei.hiresearch.watch.StandInWatch;
import com.huawei.hiresearch.watch.WatchFixture;

import io.reactivex.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The library's one short example, under Robolectric, printing what happens: the wearable SDK
 * starts, a gated call is refused by the licence gate, then behind the gate the stand-in watch
 * (stubs/com/huawei/hiresearch/watch) is connected and tells its battery level; the health app's
 * kit answers a query. Run it with {@code mvn -q test -Dtest=SdkExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @KitDataSample(id = 10001) public static class Steps extends InnerDeviceBasicData { public long startTime; public int steps; }

    static class StepsClient extends HealthDataQueryClient {
        StepsClient(Context context) { super(context, 1); }
        Observable<MessageDataResponse<List<Steps>>> between(long start, long end) { return queryData(new DataQuery(start, end, null), Steps.class); }
    }

    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        SensorProManager.init(application, "");
        DeviceProvider devices = SensorProManager.getInstance().getDeviceProvider();
        devices.registerStateMonitor((code, info) -> System.out.println("registerStateMonitor: " + code));

        // Behind the licence gate: the service the provider calls, and the watch in reach.
        BluetoothDevice device = WatchFixture.device(application, "00:11:22:33:44:55", "ZENITH W1");
        DeviceControlHandler watchControl = new DeviceControlHandler(7, "W1", "1.0.3", "SN-77");
        watchControl.setBatteryLevel(76);
        WatchFixture.watch(device, watchControl);
        CountDownLatch connected = new CountDownLatch(1);
        DeviceManagerService service = DeviceManagerService.getInstance();
        service.addStateCallback("example", (code, info) -> {
            System.out.println("state " + info.getDeviceConnectState() + ": " + info);
            if (info.getDeviceConnectState() == 2) {
                connected.countDown();
            }
        });
        service.connect(new SensorProDeviceInfo(device), (code, message) -> System.out.println("connect: " + code));
        WatchFixture.found(application, device);
        connected.await(5, TimeUnit.SECONDS);
        CountDownLatch battery = new CountDownLatch(1);
        devices.getBattery((code, level) -> {
            System.out.println("getBattery: " + code + ", " + level + "%");
            battery.countDown();
        });
        battery.await(5, TimeUnit.SECONDS);
        service.disconnectCurrent();

        HiHealthDataStore.saveSample(10001, "{\"startTime\":1000,\"steps\":512}");
        System.out.println(JSON.toJSONString(new StepsClient(application).between(0, 5000).blockingFirst()));

        // Issue 5, jobs D1-D6 (collection, ECG, files, history, atrial): a gated call refused; behind the gate, at the
        // service, the watch (services 10 and 44 added) pushes a heart rate to the registered callback; a collect file downloads.
        HealthProvider health = SensorProManager.getInstance().getHealthProvider();
        health.startRealtimeMeasureData(new DataCollectConfigure(), (code, data) -> System.out.println("startRealtimeMeasureData: " + code));
        CollectHandler collect = new CollectHandler(100, 250);
        StandInWatch watch = WatchFixture.watch(device, watchControl).register(10, collect)
            .register(44, new CommonFileHandler(300, 120).put("collect_data0.bin", new byte[512]));
        CountDownLatch up = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(2);
        service.addStateCallback("issue5", (code, info) -> { if (info.getDeviceConnectState() == 2) up.countDown(); });
        service.connect(new SensorProDeviceInfo(device), (code, message) -> { });
        WatchFixture.found(application, device);
        up.await(5, TimeUnit.SECONDS);
        health.registerNotificationHRCallback((code, hr) -> { System.out.println("heart rate: " + code + ", " + hr.getHrValue()); done.countDown(); });
        CustomDataService.getInstance().startUniteCollect(new SensorProUniteCollectTypeConfigure().setCollectHr(true), null,
            (code, data) -> collect.push(watch, CollectHandler.hr(1700000000L, 72), CollectHandler.spo2(1700000000L, 97)));
        SensorProManager.getInstance().getDownloadProvider().downloadDataFileByNumber(1, (code, finish) -> {
            System.out.println("downloadDataFileByNumber: " + code);
            done.countDown();
        });
        done.await(5, TimeUnit.SECONDS);
        service.disconnectCurrent();
    }
}
