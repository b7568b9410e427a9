/*
 * Runs the parsers on small byte arrays with no device or Robolectric involved, so each assertion
 * ties one input layout to its parsed fields. The first test uses Records-built history layouts.
 * The second uses raw hex for sleep state, PPG, intensity and sedentary records.
 */
package com.huawei.hiresearch.sensorprosdk.provider.convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.hiresearch.sensorprosdk.datatype.sleep.DsStateT;
import com.huawei.hiresearch.sensorprosdk.datatype.sleep.SleepPpgStruct;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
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
        // A 4-byte stamp and a 1-byte rate make one record, and the trailing 4 bytes cannot
        // complete a second one, so one record is returned. The stamp 0x01020304 comes back intact
        // only if the parser reads the bytes in the order Records wrote them.
        byte[] hr = new Records().number(0x01020304L, 4).number(80, 1).number(9, 4).bytes();
        assertEquals(1, DataConvertUtils.getHrData(hr).size());
        assertEquals(0x01020304, DataConvertUtils.getHrData(hr).get(0).getDataStamp());
        byte[] series = new Records().series(100, 1, 90, 92).bytes();
        byte[] cut = java.util.Arrays.copyOf(series, series.length - 1);
        assertArrayEquals(new int[] {90}, DataConvertUtils.getSpo2RawDataList(cut).get(0).getSpo2Data());
        assertEquals(90, DataConvertUtils.getSpo2FilterDataList(cut).get(0).getSpo2AVGViewData());
        // An empty series gives an average of 0.
        assertEquals(0, DataConvertUtils.getSpo2FilterDataList(new Records().series(100, 1).bytes()).get(0).getSpo2AVGViewData());
        assertTrue(DataConvertUtils.getRriSamplePointCustom(null).isEmpty());
        assertTrue(RawOsaDataUtils.getOsaRriData(new byte[5]).isEmpty());
    }

    @Test
    public void sleepIntensityAndSedentaryRecordsAreLittleEndianAndAShortTailIsDropped() {
        // The words 16 and 32 make one state ending at 32. The last 3 bytes are too few for
        // another, so the list size is 1.
        List<DsStateT> states = DataConvertUtils.getDsStateTList(HEXUtils.hexToBytes("10000000" + "20000000" + "300000"));
        assertEquals(1, states.size());
        assertEquals(32, states.get(0).getEndTime());
        // two peaks, one amplitude: the missing one stays 0
        SleepPpgStruct ppg = DataConvertUtils.getSleepDataList(HEXUtils.hexToBytes("00100000" + "0200" + "05000600" + "E8030000")).get(0);
        // "0200" gives the count 2, the next four bytes give peaks 5 and 6, and E8030000 gives the
        // single amplitude 1000.
        assertArrayEquals(new int[] {5, 6}, ppg.getPpgPeakArray());
        assertArrayEquals(new long[] {1000, 0}, ppg.getPpgPeakAmpArray());
        // five intensities announced, three sent
        assertArrayEquals(new int[] {0, 1, 2}, DataConvertUtils.getIntensity(HEXUtils.hexToBytes("00100000" + "0500" + "000102"), true)
            .get(0).getIntensity());
        // The first word, 0x1000 read little-endian, gives a start time of 4096.
        assertEquals(4096, DataConvertUtils.getSedentaryData(HEXUtils.hexToBytes("00100000" + "00200000"), false).get(0).getStartTime());
        assertTrue(DataConvertUtils.getSedentaryData(null, false).isEmpty());
    }
}
