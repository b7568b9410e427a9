/*
 * Exercises the custom collection provider and CustomDataService against a WatchLink, which
 * exposes a StandInWatch, its collection handler and its file store. Refused provider calls answer
 * 120002. The same operations are then run through the service and checked by reading the request
 * bytes the watch received on service 10, command 10. Callbacks made by link.callback(name) record
 * "name code" in link.codes and the data under that name in link.values, so tests read codes in
 * call order and look up data by name. Timeouts are driven by moving the Robolectric clock.
 */
package com.huawei.hiresearch.sensorprosdk.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.hiresearch.sensorprosdk.collect.CustomDataService;
import com.huawei.hiresearch.sensorprosdk.datatype.collectfile.CollectTaskStatus;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.FeatureData;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.SensorProUniteCollectTypeConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.sensor.SensorData;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProTransFileCallback;
import com.huawei.hiresearch.sensorprosdk.provider.convert.ErrorMsgConvertUtils;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.watch.CollectHandler;
import com.huawei.hiresearch.watch.ServiceHandler;
import com.huawei.hiresearch.watch.StandInWatch;
import com.huawei.hiresearch.watch.WatchLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Custom collection, and customTransferFile, on the stand-in watch.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomProviderTest {
    /**
     * The provider is checked for its refusals and for the pushes it forwards, and the service
     * issues the commands.
     */
    private final CustomProvider custom = new CustomProvider();

    private final CustomDataService service = CustomDataService.getInstance();

    private WatchLink link;

    @Before
    public void setUp() throws Exception {
        // A new link for each test, closed afterwards, so that no handler or pending command
        // carries over.
        link = new WatchLink("ZENITH W1");
    }

    @After
    public void tearDown() throws Exception {
        link.close();
    }

    @Test
    public void customCollectionStartsReportsStatusDeliversSensorDataAndStops() throws Exception {
        SensorProUniteCollectTypeConfigure config = new SensorProUniteCollectTypeConfigure().setCollectAcc(true)
            .setCollectPpg(true);
        config.setParseData(true);
        custom.startCollectCustomData(config, null, link.callback("start"));
        custom.startActiveAndOfflineCustomData(config, config, null, link.callback("start"));
        custom.readCustomConfigMessage(link.callback("status"));
        custom.clearCustomData(link.callback("clear"));
        custom.clearCustomData(2, link.callback("clear"));
        custom.configSpo2(1, link.callback("config"));
        // Every provider entry point is refused before it reaches the watch.
        assertEquals(Arrays.asList("start 120002", "start 120002", "status 120002", "clear 120002", "clear 120002",
            "config 120002"), link.poll(6));
        custom.registerCallback(link.callback("raw"));
        custom.registerSensorCallback(link.callback("sensor"));
        custom.registerFeatureDataCallback(link.callback("feature"));

        // Because setParseData(true) is set, the pushes below come back both parsed, as sensor and
        // feature data, and raw.
        service.startUniteCollect(config, null, ErrorMsgConvertUtils.convertCallback(link.callback("start")));
        assertEquals("start 0", link.codes.poll(5, TimeUnit.SECONDS));
        // Waits for the start request that carries these bytes, discarding any request sent before
        // it.
        request("0A0A" + "12020003"); // ACC and PPG
        assertTrue(link.collect.push(link.watch, CollectHandler.ppg(1700000000L, 512, -3), CollectHandler.hr(1700000000L, 70)));
        // One push produces three callbacks in this order, each with 100000.
        assertEquals(Arrays.asList("sensor 100000", "feature 100000", "raw 100000"), link.poll(3));
        assertEquals(Arrays.asList(512, -3), ((SensorData) link.values.get("sensor")).getPpgDataList().get(0).getDataArray());
        assertEquals(70, ((FeatureData) link.values.get("feature")).getHrData().getHrValue());
        assertEquals("0A09", HEXUtils.byteToHex((byte[]) link.values.get("raw")).substring(0, 4));

        service.queryCollectTaskStatus(ErrorMsgConvertUtils.convertCallback(link.callback("status")));
        assertEquals("status 0", link.codes.poll(5, TimeUnit.SECONDS));
        CollectTaskStatus status = (CollectTaskStatus) link.values.get("status");
        assertEquals(1, status.getSwitchStatus());
        assertTrue(status.isAccCollecting() && status.isPpgCollecting() && !status.isHrCollecting());

        // Parsing is turned off before the active and offline start; the rest of the test checks
        // only codes and request bytes.
        config.setParseData(false);
        service.startActiveAndOfflineCollect(config, new SensorProUniteCollectTypeConfigure().setCollectHr(true), null,
            ErrorMsgConvertUtils.convertCallback(link.callback("start")));
        service.setCollectMode(0, ErrorMsgConvertUtils.convertCallback(link.callback("clear")));
        service.setCollectMode(2, ErrorMsgConvertUtils.convertCallback(link.callback("clear")));
        service.stopTypedCollect(1, ErrorMsgConvertUtils.convertCallback(link.callback("config")));
        custom.stopCollectCustomData(link.callback("stop"));
        // The five calls answer in the order made. Their requests are then matched in that same
        // order, because request() discards whatever precedes each prefix.
        assertEquals(Arrays.asList("start 0", "clear 0", "clear 0", "config 0", "stop 0"), link.poll(5));
        request("0A0A" + "12");
        request("0A0A" + "310100");
        request("0A0A" + "310102");
        request("0A0A" + "340101");
        request("0A0A" + "110100");
        // After the stop requests, the handler reports that collection is off.
        assertFalse(link.collect.isCollecting());
    }

    @Test
    public void theStorageRecordFollowsTheStorageSettingAndNotTheWearCheck() throws Exception {
        SensorProUniteCollectTypeConfigure stored = new SensorProUniteCollectTypeConfigure().setCollectHr(true)
            .setStorageFile(true);
        SensorProUniteCollectTypeConfigure wearChecked = new SensorProUniteCollectTypeConfigure().setCollectHr(true);
        wearChecked.setCheckWearCollect(true);
        service.startUniteCollect(stored, null, ErrorMsgConvertUtils.convertCallback(link.callback("start")));
        assertEquals("start 0", link.codes.poll(5, TimeUnit.SECONDS));
        // With storage set in the start config, the request ends with the storage record.
        assertTrue(request("0A0A" + "12020020").endsWith("330101")); // store in a file
        service.startActiveAndOfflineCollect(wearChecked, stored, null, ErrorMsgConvertUtils.convertCallback(link.callback("start")));
        assertEquals("start 0", link.codes.poll(5, TimeUnit.SECONDS));
        // The record follows the second config's storage setting. It is present when the stored
        // config comes second and absent when the wear-checked one does.
        assertTrue(request("0A0A" + "1204").endsWith("330101"));
        service.startActiveAndOfflineCollect(stored, wearChecked, null, ErrorMsgConvertUtils.convertCallback(link.callback("start")));
        assertEquals("start 0", link.codes.poll(5, TimeUnit.SECONDS));
        assertFalse(request("0A0A" + "1204").endsWith("330101"));
    }

    @Test
    public void aCommandTheWatchAnswersLateTimesOutAndItsLateAnswerIsDropped() throws Exception {
        BlockingQueue<byte[]> held = new LinkedBlockingQueue<>();
        // Replaces the collection handler on service 10 with one that keeps each payload and
        // answers nothing, so the test decides when the watch replies.
        link.watch.register(10, new ServiceHandler() {
            @Override
            public int[] commandIds() {
                return link.collect.commandIds();
            }

            @Override
            public void onCommand(StandInWatch watch, int commandId, byte[] payload) {
                held.add(payload); // answered below, when the run says
            }
        });
        service.setCollectMode(0, ErrorMsgConvertUtils.convertCallback(link.callback("first")));
        service.setCollectMode(2, ErrorMsgConvertUtils.convertCallback(link.callback("second")));
        byte[] first = held.poll(5, TimeUnit.SECONDS);
        // Sixteen seconds takes the first command past its timeout, so its callback gets 10003.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
        assertEquals("first 10003", link.codes.poll(5, TimeUnit.SECONDS));
        byte[] second = held.poll(5, TimeUnit.SECONDS);
        // The late answer to the first command is dropped; only the answer to the second reaches a
        // callback, with 0.
        link.collect.onCommand(link.watch, 10, first);
        link.collect.onCommand(link.watch, 10, second);
        assertEquals("second 0", link.codes.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void customTransferFileReadsTheNamedFileFromTheOffset() throws Exception {
        byte[] file = new byte[500];
        // Only the second half of the file is non-zero, so the returned bytes show that reading
        // began at offset 250.
        Arrays.fill(file, 250, 500, (byte) 9);
        link.files.put("custom.bin", file);
        custom.customTransferFile(77, 1, "custom.bin", 250, new SensorProTransFileCallback<byte[]>() {
            @Override
            public void onResponse(int code, byte[] data) {
                link.values.put("file", data);
                link.codes.add("file " + code);
            }
        });
        assertEquals("file 0", link.codes.poll(5, TimeUnit.SECONDS));
        assertArrayEquals(Arrays.copyOfRange(file, 250, 500), (byte[]) link.values.get("file"));
        // The zero wait reads a request already recorded during the transfer.
        assertTrue(HEXUtils.byteToHex(link.watch.awaitRequest(44, 1, 0)).endsWith("02014D")); // type 77
    }

    /**
     * Reads requests on service 10, command 10 until one starts with the prefix and returns its
     * hex, waiting up to five seconds for each request.
     */
    private String request(String prefix) throws InterruptedException {
        String hex = "";
        while (!hex.startsWith(prefix)) {
            hex = HEXUtils.byteToHex(link.watch.awaitRequest(10, 10, 5000));
        }
        return hex;
    }
}
