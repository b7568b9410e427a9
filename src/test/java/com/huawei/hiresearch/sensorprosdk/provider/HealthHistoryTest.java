/*
 * Checks that health history yields the same parsed records whether the link acts as a watch or as
 * a band. On the watch, HealthProvider serves RRI and HR history directly. Its other history kinds
 * answer 120002, and their files are fetched through CommonFileTransService and parsed with the
 * converters. On the band, RRI history also answers 120002, and the files arrive as name-to-bytes
 * maps from TransFileService. One answers queue takes every callback result, so each call is
 * followed by exactly the polls its answers need, in order.
 */
package com.huawei.hiresearch.sensorprosdk.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.huawei.hiresearch.sensorprosdk.callback.BreakPointCallback;
import com.huawei.hiresearch.sensorprosdk.callback.MapResponseCallback;
import com.huawei.hiresearch.sensorprosdk.datatype.aragorn.TemperatureData;
import com.huawei.hiresearch.sensorprosdk.datatype.hr.HrData;
import com.huawei.hiresearch.sensorprosdk.datatype.osa.RRIRawFeatureData;
import com.huawei.hiresearch.sensorprosdk.datatype.osa.Spo2RawFeatureData;
import com.huawei.hiresearch.sensorprosdk.datatype.rri.RRIData;
import com.huawei.hiresearch.sensorprosdk.datatype.rri.RriDataArray;
import com.huawei.hiresearch.sensorprosdk.datatype.wearable.WearStatus;
import com.huawei.hiresearch.sensorprosdk.filetransfer.CommonFileTransService;
import com.huawei.hiresearch.sensorprosdk.filetransfer.FileCollectTask;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProTransFileCallback;
import com.huawei.hiresearch.sensorprosdk.provider.convert.DataConvertUtils;
import com.huawei.hiresearch.sensorprosdk.provider.convert.RawOsaDataUtils;
import com.huawei.hiresearch.sensorprosdk.transfer.FileTransferRequest;
import com.huawei.hiresearch.sensorprosdk.transfer.TransFileService;
import com.huawei.hiresearch.watch.Records;
import com.huawei.hiresearch.watch.WatchLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * History: a watch (item type 1) sends its records in service-44 files, a band (item type 3)
 * in service-10 files; the same records either way.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthHistoryTest {
    /**
     * Epoch seconds fixed once for the class, so every record and every query range derives from
     * the same instant. The records sit 600 and 540 s back, inside the one-hour ranges queried.
     */
    private static final int NOW = (int) (System.currentTimeMillis() / 1000);

    /**
     * One RRI record. assertRri shows the four trailing one-byte numbers read back as SQI values
     * 90, 95 and motion states 0, 1.
     */
    private static final byte[] RRI = new Records().series(NOW - 600, 2, 812, 790).numbers(1, 90, 95, 0, 1).bytes();

    /**
     * Two records, each a 4-byte timestamp followed by a 1-byte heart rate: 64 at NOW-600 and 71
     * at NOW-540.
     */
    private static final byte[] HR = new Records().number(NOW - 600, 4).number(64, 1).number(NOW - 540, 4).number(71, 1).bytes();

    /**
     * One SpO2 series of 95, 97 and 96. The filtered average asserted below is (95+97+96)/3 = 96.
     */
    private static final byte[] SPO2 = new Records().series(NOW - 600, 1, 95, 97, 96).bytes();

    private static final byte[] WEAR = new Records().number(NOW - 600, 4).number(1, 1).bytes();

    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    private final HealthProvider health = new HealthProvider();

    private final CustomProvider custom = new CustomProvider();

    private WatchLink link;

    @After
    public void tearDown() throws Exception {
        link.close();
    }

    @Test
    public void watchHistoryComesFromCommonFiles() throws Exception {
        link = new WatchLink("ZENITH W1");
        // The temperature record stores -250 masked to 16 bits, that is 65286. The asserted
        // ambient value of -2.5 shows it is read back signed and scaled by 1/100, just as 3650
        // becomes a skin value of 36.5.
        link.files.put("collect_rri.bin", RRI).put("collect_hr.bin", HR).put("collect_osa.bin", SPO2)
            .put("collect_wear.bin", WEAR)
            .put("osa_rri_data.bin", new Records().series(NOW, 2, 1001).numbers(1, 88).bytes())
            .put("osa_spo2_info.bin", new Records().series(NOW, 1, 93, 94).numbers(1, 70, 71).bytes())
            .put("temperature_data.bin", new Records().number(NOW, 4).numbers(2, 3650, 4012, -250 & 0xFFFF).bytes());
        // The gated calls go first, so their six 120002 answers are drained before any history
        // answer is polled.
        gatedCallsAnswer120002();

        health.getRriDataHistory(NOW - 3600, NOW, callback());
        assertRri(answers.poll(5, TimeUnit.SECONDS));
        health.getHrDataHistory(NOW - 3600, NOW, callback());
        assertHr(answers.poll(5, TimeUnit.SECONDS));
        // SpO2 history is gated in the provider, so the same file is fetched straight from
        // CommonFileTransService and parsed here.
        assertEquals(96, DataConvertUtils.getSpo2FilterDataList(file(FileCollectTask.FileType.WATCHGT2_SPO2)).get(0).getSpo2AVGViewData());
        assertArrayEquals(new int[] {95, 97, 96}, DataConvertUtils.getSpo2RawDataList(file(FileCollectTask.FileType.WATCHGT2_SPO2)).get(0).getSpo2Data());
        assertEquals(1, DataConvertUtils.getWearStatus(file(FileCollectTask.FileType.WEARABLE)).get(0).getWearStatus());
        RRIRawFeatureData osaRri = RawOsaDataUtils.getOsaRriData(file(FileCollectTask.FileType.OSA_RRI_FILE)).get(0);
        assertArrayEquals(new int[] {1001}, osaRri.getRriDatas());
        assertArrayEquals(new int[] {88}, osaRri.getSqiResults());
        Spo2RawFeatureData osaSpo2 = RawOsaDataUtils.getOsaSpo2RawData(file(FileCollectTask.FileType.OSA_SPO2_FILE)).get(0);
        assertArrayEquals(new int[] {70, 71}, osaSpo2.getSpo2SqiArray());
        TemperatureData temperature = DataConvertUtils.getTemperatureData(file(FileCollectTask.FileType.TEMPERATURE)).get(0);
        assertEquals(36.5f, temperature.getSkinTemperature(), 0.001f);
        assertEquals(-2.5f, temperature.getAmbientTemperature(), 0.001f);
    }

    @Test
    public void bandHistoryComesFromMaintenanceFiles() throws Exception {
        link = new WatchLink("ACME B1");
        // The band serves the same record bytes under maintenance file names, so equal parse
        // results show that both transfer paths agree.
        link.collect.put(38, "dc_rri_data.bin", RRI).put(10, "rthr_raw_data.bin", HR).put(9, "osa_raw_data.bin", SPO2)
            .put(33, "hwd_raw_data.bin", WEAR);
        gatedCallsAnswer120002();
        // Unlike the watch, the band answers RRI history with 120002. Its RRI file is checked
        // through TransFileService below instead.
        health.getRriDataHistory(NOW - 3600, NOW, callback());
        assertEquals("120002", answers.poll(5, TimeUnit.SECONDS));

        health.getHrDataHistory(NOW - 3600, NOW, callback());
        assertHr(answers.poll(5, TimeUnit.SECONDS));
        assertRri(DataConvertUtils.getRriSamplePointCustom(files(FileTransferRequest.FileType.RRIFILE).get("dc_rri_data.bin")));
        assertEquals(96, RawOsaDataUtils.filterAvgData(files(FileTransferRequest.FileType.OSARaw).get("osa_raw_data.bin")).get(0).getSpo2AVGViewData());
        // The band's raw SpO2 parse reports a length of 3, for the three values in SPO2.
        assertEquals(3, RawOsaDataUtils.getSpo2RawDataBand(files(FileTransferRequest.FileType.OSARaw).get("osa_raw_data.bin")).get(0).getSpo2DataLen());
        WearStatus wear = DataConvertUtils.getBandWearStatus(files(FileTransferRequest.FileType.WEAR).get("hwd_raw_data.bin")).get(0);
        assertEquals(NOW - 600, wear.getTimeStamp());
    }

    /**
     * Six gated calls, each answering 120002 through callback(). The loop expects exactly six such
     * strings, so one more or one fewer gated call breaks the polls that follow.
     */
    private void gatedCallsAnswer120002() throws InterruptedException {
        health.getSpo2DataHistory(NOW - 3600, NOW, callback());
        health.getOsaRriData(NOW - 3600, NOW, callback());
        health.getOsaSpo2Data(NOW - 3600, NOW, callback());
        health.getWearableState(NOW - 3600, NOW, callback());
        health.getTemperatureData(NOW - 3600, NOW, callback());
        custom.getCustomSpo2Data(NOW - 3600, NOW, callback());
        for (int i = 0; i < 6; i++) {
            assertEquals("120002", answers.poll(5, TimeUnit.SECONDS));
        }
    }

    /**
     * Reads the first series of the first RRI array. The history answer and the band converter
     * must agree on the time and on all three arrays.
     */
    private static void assertRri(Object history) {
        RRIData series = ((List<RriDataArray>) history).get(0).getRriDataList().get(0);
        assertEquals(NOW - 600, series.getRriTime());
        assertArrayEquals(new int[] {812, 790}, series.getRriValue());
        assertArrayEquals(new int[] {90, 95}, series.getSqiValue());
        assertArrayEquals(new int[] {0, 1}, series.getRriMotionState());
    }

    private static void assertHr(Object list) {
        List<HrData> history = (List<HrData>) list;
        assertEquals(Arrays.asList(64, 71), Arrays.asList(history.get(0).getHrValue(), history.get(1).getHrValue()));
        assertEquals(NOW - 540, history.get(1).getDataStamp());
    }

    private <T> SensorProTransFileCallback<T> callback() {
        // Data is queued as is. A null answer becomes its code as text, which is how the gated
        // calls show up as "120002".
        return (code, data) -> answers.add(data == null ? String.valueOf(code) : data);
    }

    /**
     * A watch file of the type, as the gated provider call asks it at CommonFileTransService.
     */
    private byte[] file(FileCollectTask.FileType type) throws InterruptedException {
        // Code 100000 is success and queues the bytes. Any other code is queued as text and then
        // fails at the byte[] cast, while a 5-second timeout returns null.
        CommonFileTransService.getInstance().enqueueTask(new FileCollectTask(type, NOW - 3600, NOW), new BreakPointCallback() {
            @Override
            public void onResponse(int code, byte[] data) {
                answers.add(code == 100000 ? data : String.valueOf(code));
            }

            @Override
            public void onProgress(int done, int total, int type) {
            }
        });
        return (byte[]) answers.poll(5, TimeUnit.SECONDS);
    }

    /**
     * The band files of the type, as the gated provider call asks them at TransFileService.
     */
    private Map<String, byte[]> files(FileTransferRequest.FileType type) throws InterruptedException {
        // The band counterpart of file(): on 100000 it returns the map from file name to bytes,
        // keyed by the names put on link.collect.
        TransFileService.getInstance().startTransfer(new FileTransferRequest(type, NOW - 3600, NOW), new MapResponseCallback() {
            @Override
            public void onProgress(int done, int total, int type) {
            }

            @Override
            public void onResponse(int code, Map<String, byte[]> result) {
                answers.add(code == 100000 ? result : String.valueOf(code));
            }
        });
        return (Map<String, byte[]>) answers.poll(5, TimeUnit.SECONDS);
    }
}
