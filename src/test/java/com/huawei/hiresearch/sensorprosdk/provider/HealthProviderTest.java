package com.huawei.hiresearch.sensorprosdk.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.huawei.hiresearch.sensorprosdk.atrial.AtrialHeartService;
import com.huawei.hiresearch.sensorprosdk.collect.CustomDataService;
import com.huawei.hiresearch.sensorprosdk.datatype.atrial.AtrialDataInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.DataCollectConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.FeatureData;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.HealthDataCollectConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.SensorProEcgSceneConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.SensorProUniteCollectTypeConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.ecg.EcgData;
import com.huawei.hiresearch.sensorprosdk.datatype.ecg.EcgInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.hr.HrData;
import com.huawei.hiresearch.sensorprosdk.datatype.rri.RRIData;
import com.huawei.hiresearch.sensorprosdk.datatype.spo2.RealTimeSpo2Data;
import com.huawei.hiresearch.sensorprosdk.provider.convert.ErrorMsgConvertUtils;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.watch.CollectHandler;
import com.huawei.hiresearch.watch.WatchLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Real-time measuring, ECG and atrial data on the stand-in watch: gated calls answer
 * 120002, the measurements run at the services they call, pushes reach the registered callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthProviderTest {
    private final HealthProvider health = new HealthProvider();

    /**
     * A singleton shared across tests. Each test stops the collection it starts, so the next one
     * begins with the watch idle.
     */
    private final CustomDataService service = CustomDataService.getInstance();

    private WatchLink link;

    @Before
    public void setUp() throws Exception {
        link = new WatchLink("ZENITH W1");
    }

    @After
    public void tearDown() throws Exception {
        link.close();
    }

    @Test
    public void realtimeMeasuringPushesHrRriAndSpo2() throws Exception {
        // Each gated call answers 120002 on its own callback. Stop is gated as well, so nothing is
        // started on the watch here.
        health.startRealtimeMeasureData(new DataCollectConfigure(), link.callback("start"));
        health.startMeasureData(new HealthDataCollectConfigure(), link.callback("start"));
        health.stopMeasureData(link.callback("stop"));
        assertEquals(Arrays.asList("start 120002", "start 120002", "stop 120002"), link.poll(3));
        // Registration goes through the provider while collection starts at the service. The
        // pushes below must therefore be routed to these provider-registered callbacks.
        health.registerNotificationHRCallback(link.callback("hr"));
        health.registerNotificationRRICallback(link.callback("rri"));
        health.registerNotificationSpo2Callback(link.callback("spo2"));
        health.registerFeatureDataCallback(link.callback("feature"));

        SensorProUniteCollectTypeConfigure config = new SensorProUniteCollectTypeConfigure().setCollectRRI(true)
            .setCollectHr(true).setCollectSpo2(true);
        // A 300000 ms window. Because it is over 120 s, the SDK sends the keep-alives checked
        // below.
        config.setRealtimeMesureTimeOut(300000L);
        service.startUniteCollect(config, null, ErrorMsgConvertUtils.convertCallback(link.callback("start")));
        assertEquals("start 0", link.codes.poll(5, TimeUnit.SECONDS));
        String start = request("0A0A" + "12020160"); // extra: RRI, sensors: HR and SpO2
        assertTrue(start.contains("3604" + "000493E0") && start.contains("1F01" + "0A")); // window 300 s, RRI every 10
        request("0A0A" + "360400000000"); // keep-alive, the time-out being over 120 s
        // The next keep-alive appears only once the clock moves 120 s on. Without this advance,
        // the following request would fail after its 5-second wait.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(121));
        request("0A0A" + "360400000000"); // the next keep-alive, 120 s later

        link.collect.push(link.watch, CollectHandler.hr(1700000000L, 72), CollectHandler.rri(1700000000L, 810, 795),
            CollectHandler.spo2(1700000001L, 97));
        // One push of HR, RRI and SpO2 gives four callbacks. The feature callback receives a
        // combined record whose HR matches the pushed 72.
        assertEquals(Arrays.asList("hr 0", "rri 0", "spo2 0", "feature 0"), link.poll(4));
        assertEquals(72, ((HrData) link.values.get("hr")).getHrValue());
        assertEquals(1700000000, ((HrData) link.values.get("hr")).getDataStamp());
        assertArrayEquals(new int[] {810, 795}, ((RRIData) link.values.get("rri")).getRriValue());
        assertEquals(97, ((RealTimeSpo2Data) link.values.get("spo2")).getSpo2Value());
        assertEquals(72, ((FeatureData) link.values.get("feature")).getHrData().getHrValue());

        // An error push reaches all four callbacks with the same code, 120009.
        link.collect.pushError(link.watch, 120009);
        assertEquals(Arrays.asList("hr 120009", "rri 120009", "spo2 120009", "feature 120009"), link.poll(4));
        service.stopContinuousCollect(ErrorMsgConvertUtils.convertCallback(link.callback("stop")));
        assertEquals("stop 0", link.codes.poll(5, TimeUnit.SECONDS));
        assertFalse(link.collect.isCollecting());
    }

    @Test
    public void ecgComesAsFeatureItemsOrAsSceneFrames() throws Exception {
        CustomProvider custom = new CustomProvider();
        health.startEcgMeasureData(link.callback("start"));
        health.startEcgMeasureData(60000L, link.callback("start"));
        health.stopEcgMeasureData(link.callback("stop"));
        // The ECG scene calls through CustomProvider are gated too.
        custom.startCollectEcgData(new SensorProEcgSceneConfigure(), link.callback("scene"));
        custom.stopCollectEcgData(link.callback("stop"));
        assertEquals(Arrays.asList("start 120002", "start 120002", "stop 120002", "scene 120002", "stop 120002"), link.poll(5));
        health.registerNotificationECGCallback(link.callback("ecgInfo"));
        custom.registerEcgCallback(link.callback("ecg"));

        SensorProUniteCollectTypeConfigure config = new SensorProUniteCollectTypeConfigure().setCollectEcg(true);
        config.setRealtimeMesureTimeOut(60000L);
        service.startUniteCollect(config, null, ErrorMsgConvertUtils.convertCallback(link.callback("start")));
        assertEquals("start 0", link.codes.poll(5, TimeUnit.SECONDS));
        // Waits for the unite command of the ECG-only configuration. Its content differs from the
        // HR, RRI and SpO2 one above.
        request("0A0A" + "12020008");
        // An ECG feature item goes to the provider's ECG callback with its lead and its three
        // samples unchanged, including the negative one.
        link.collect.push(link.watch, CollectHandler.ecg(1700000000L, 1, 120, -35, 410));
        assertEquals("ecgInfo 0", link.codes.poll(5, TimeUnit.SECONDS));
        EcgInfo info = (EcgInfo) link.values.get("ecgInfo");
        assertEquals(1, info.getLead());
        assertArrayEquals(new int[] {120, -35, 410}, info.getEcgData());
        service.stopContinuousCollect(ErrorMsgConvertUtils.convertCallback(link.callback("stop")));
        assertEquals("stop 0", link.codes.poll(5, TimeUnit.SECONDS));

        service.startEcgSceneCollect(new SensorProEcgSceneConfigure().setScene(SensorProEcgSceneConfigure.Scene.WALK_OUTSIDE),
            ErrorMsgConvertUtils.convertCallback(link.callback("scene")));
        assertEquals("scene 0", link.codes.poll(5, TimeUnit.SECONDS));
        // Scene collection starts and stops with a command of its own, checked here and again
        // after stopCollect below.
        request("0A0A" + "01024200");
        link.collect.pushEcgFrame(link.watch, 1700000005L, 1, -7, 2048);
        assertEquals("ecg 100000", link.codes.poll(5, TimeUnit.SECONDS)); // CustomProvider passes codes unconverted
        EcgData ecg = (EcgData) link.values.get("ecg");
        assertEquals(1700000005L, ecg.getTimeStamp());
        // The pushed frame becomes a 475-sample array whose first two entries are the pushed -7
        // and 2048.
        assertEquals(475, ecg.getEcgData().length);
        assertEquals(-7, ecg.getEcgData()[0]);
        assertEquals(2048, ecg.getEcgData()[1]);
        // Scene collection is stopped with stopCollect, not with stopContinuousCollect as used for
        // unite collection.
        service.stopCollect(ErrorMsgConvertUtils.convertCallback(link.callback("stop")));
        assertEquals("stop 0", link.codes.poll(5, TimeUnit.SECONDS));
        request("0A0A" + "01020000");
        assertFalse(link.collect.isCollecting());
    }

    @Test
    public void atrialRecordsArePushedWhileTheCollectionRuns() throws Exception {
        health.startAtriaMeasureData(link.callback("start"));
        health.stopAtriaMeasureData(link.callback("stop"));
        assertEquals(Arrays.asList("start 120002", "stop 120002"), link.poll(2));
        health.registerNotificationAtrialCallback(link.callback("atrial"));
        AtrialHeartService atrial = AtrialHeartService.getInstance();

        // Action 1 starts atrial collection and 2 stops it. Action 7 is rejected with 120003.
        atrial.requestCollect(1, ErrorMsgConvertUtils.convertCallback(link.callback("start")));
        assertEquals("start 0", link.codes.poll(5, TimeUnit.SECONDS));
        // The push succeeds only while collection runs. The PPG value 0x80000000 exceeds int range
        // and comes back as Integer.MIN_VALUE, its low 32 bits read as signed.
        assertTrue(link.atrial.push(link.watch, 5000L, new int[] {-2, 300}, new long[] {70000L, 0x80000000L}));
        assertEquals("atrial 0", link.codes.poll(5, TimeUnit.SECONDS));
        AtrialDataInfo record = ((List<AtrialDataInfo>) link.values.get("atrial")).get(0);
        assertEquals(5000L, record.getSys_tick());
        assertEquals(Arrays.asList(-2, 300), record.getAcc_data_list());
        assertEquals(Arrays.asList(70000, Integer.MIN_VALUE), record.getPpg_data_list());
        atrial.requestCollect(2, ErrorMsgConvertUtils.convertCallback(link.callback("stop")));
        assertEquals("stop 0", link.codes.poll(5, TimeUnit.SECONDS));
        assertFalse(link.atrial.push(link.watch, 5001L, new int[0], new long[0]));
        atrial.requestCollect(7, ErrorMsgConvertUtils.convertCallback(link.callback("bad")));
        assertEquals("bad 120003", link.codes.poll(5, TimeUnit.SECONDS));
    }

    /**
     * The next collection command sent that starts with the prefix.
     */
    private String request(String prefix) throws InterruptedException {
        // Skips commands that do not start with the prefix, such as keep-alives or earlier
        // commands. Each wait lasts up to 5 s, and a null packet fails the test.
        String hex = "";
        while (!hex.startsWith(prefix)) {
            byte[] packet = link.watch.awaitRequest(10, 10, 5000);
            assertNotNull("no command " + prefix, packet);
            hex = HEXUtils.byteToHex(packet);
        }
        return hex;
    }
}
