package com.huawei.hiresearch.sensorprosdk.provider.convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.hiresearch.sensorprosdk.datatype.sleep.SleepPpgStruct;
import com.huawei.hiresearch.watch.Records;

import org.junit.Test;

import java.util.List;

/**
 * The history files' records: little-endian, a series cut short keeps what it holds, a record
 * cut short is dropped, no file gives no records.
 */
public class DataConvertUtilsTest {
    @Test
    public void recordsAreLittleEndianAndCutRecordsAreDropped() {
        byte[] hr = new Records().number(0x01020304L, 4).number(80, 1).number(9, 4).bytes();
        assertEquals(1, DataConvertUtils.getHrData(hr).size());
        assertEquals(0x01020304, DataConvertUtils.getHrData(hr).get(0).getDataStamp());
        byte[] series = new Records().series(100, 1, 90, 92).bytes();
        byte[] cut = java.util.Arrays.copyOf(series, series.length - 1);
        assertArrayEquals(new int[] {90}, DataConvertUtils.getSpo2RawDataList(cut).get(0).getSpo2Data());
        assertEquals(90, DataConvertUtils.getSpo2FilterDataList(cut).get(0).getSpo2AVGViewData());
        assertEquals(0, DataConvertUtils.getSpo2FilterDataList(new Records().series(100, 1).bytes()).get(0).getSpo2AVGViewData());
        assertTrue(DataConvertUtils.getRriSamplePointCustom(null).isEmpty());
        assertTrue(RawOsaDataUtils.getOsaRriData(new byte[5]).isEmpty());
        List<SleepPpgStruct> sleep = DataConvertUtils.getSleepDataList(new Records().series(50, 2, 700, 800).numbers(4, 4000000000L, 7).bytes());
        assertArrayEquals(new long[] {4000000000L, 7}, sleep.get(0).getPpgPeakAmpArray());
    }
}
