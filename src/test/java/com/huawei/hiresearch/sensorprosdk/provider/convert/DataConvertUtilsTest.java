package com.huawei.hiresearch.sensorprosdk.provider.convert;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.hiresearch.sensorprosdk.datatype.sleep.DsStateT;
import com.huawei.hiresearch.sensorprosdk.datatype.sleep.SleepPpgStruct;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;

import org.junit.Test;

import java.util.List;

public class DataConvertUtilsTest {
    @Test
    public void sleepIntensityAndSedentaryRecordsAreLittleEndianAndAShortTailIsDropped() {
        List<DsStateT> states = DataConvertUtils.getDsStateTList(HEXUtils.hexToBytes("10000000" + "20000000" + "300000"));
        assertEquals(1, states.size());
        assertEquals(32, states.get(0).getEndTime());
        // two peaks, one amplitude: the missing one stays 0
        SleepPpgStruct ppg = DataConvertUtils.getSleepDataList(HEXUtils.hexToBytes("00100000" + "0200" + "05000600" + "E8030000")).get(0);
        assertArrayEquals(new int[] {5, 6}, ppg.getPpgPeakArray());
        assertArrayEquals(new long[] {1000, 0}, ppg.getPpgPeakAmpArray());
        // five intensities announced, three sent
        assertArrayEquals(new int[] {0, 1, 2}, DataConvertUtils.getIntensity(HEXUtils.hexToBytes("00100000" + "0500" + "000102"), true)
            .get(0).getIntensity());
        assertEquals(4096, DataConvertUtils.getSedentaryData(HEXUtils.hexToBytes("00100000" + "00200000"), false).get(0).getStartTime());
        assertTrue(DataConvertUtils.getSedentaryData(null, false).isEmpty());
    }
}
