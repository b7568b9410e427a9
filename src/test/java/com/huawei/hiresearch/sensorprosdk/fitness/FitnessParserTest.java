/*
 * Checks FitnessParser on service 7 bodies made of nested type-length-value groups, where tag 0x81
 * opens an outer group and tag 0x82 each inner one. Times are read as big-endian seconds. Each
 * test traces one body through to the points, totals or result code it should give.
 */
package com.huawei.hiresearch.sensorprosdk.fitness;

import static org.junit.Assert.assertEquals;

import com.huawei.hiresearch.sensorprosdk.datatype.fitness.SamplePoint;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.StatusPoint;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.TodayMotionData;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FitnessParserTest {
    @Test
    public void packedSampleValuesFollowTheFlagBitsAtTheGroupsTime() throws Exception {
        // flag 0x61: tag 4 (2 bytes), tag 6 and tag 7 (1 byte each); interval 2 minutes
        List<SamplePoint> points = FitnessParser.parseSampleFrame(
            HEXUtils.hexToBytes("070B" + "8112" + "030400001000" + "820A" + "050102" + "06056101020304")).getDataRawSample();
        // Outer tag 3 sets the start 0x1000 = 4096; the values 0x0102 = 258, 3 and 4 all land at
        // 4216, which is 4096 plus the 2-minute interval of 120 seconds.
        List<String> read = new ArrayList<>();
        for (SamplePoint point : points) {
            read.add(point.getTag() + "=" + point.getValue() + "@" + point.getTimeStamp());
        }
        assertEquals(Arrays.asList("4=258@4216", "6=3@4216", "7=4@4216"), read);
    }

    @Test
    public void statusGroupsGiveAPointAMinuteUnlessTypeZeroOrABadDuration() throws Exception {
        // Start 4096; the first inner group has type 2 lasting 3 minutes from 4096, giving points
        // at 4096, 4156 and 4216; the second has type 0 and the third a duration item of only 2
        // bytes, so neither adds points.
        List<StatusPoint> points = FitnessParser.parseStatusFrame(HEXUtils.hexToBytes("070D" + "8129" + "030400001000"
            + "820B" + "040102" + "0506000010000003" + "820B" + "040100" + "0506000020000005" + "8207" + "040103" + "05020001"))
            .getDataRawStatus();
        List<String> read = new ArrayList<>();
        for (StatusPoint point : points) {
            read.add(point.getType() + "@" + point.getTimeStamp());
        }
        assertEquals(Arrays.asList("2@4096", "2@4156", "2@4216"), read);
    }

    @Test
    public void todayValuesPastAnIntTakeTheirDefaultAndA7FCodeOf100000IsZero() throws Exception {
        // Type 1; the 5-byte step value FFFFFFFFFF does not fit an int and falls back to 999999;
        // calorie 0x0100 = 256.
        TodayMotionData data = FitnessParser.parseTodayMotions(
            HEXUtils.hexToBytes("0703" + "8110" + "820E" + "040101" + "0505FFFFFFFFFF" + "06020100")).getDataTotalMotions().get(0);
        assertEquals(Arrays.asList(1, 999999, 256), Arrays.asList(data.getMotion_type(), data.getStep(), data.getCalorie()));
        // 7F with 0x186A0 (100000) parses as 0, while 0x1A9C9 (109001) comes back as it stands.
        assertEquals(0, FitnessParser.parseResultCode(HEXUtils.hexToBytes("07027F04000186A0")));
        assertEquals(109001, FitnessParser.parseResultCode(HEXUtils.hexToBytes("07027F040001A9C9")));
        // A 7F item inside an 0x81 group is not read as the body's result code, so 0 comes back.
        assertEquals(0, FitnessParser.parseResultCode(HEXUtils.hexToBytes("0702" + "8106" + "7F040001A9C9")));
    }
}
