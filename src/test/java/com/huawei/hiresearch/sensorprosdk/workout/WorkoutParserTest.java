/*
 * Checks WorkoutParser on service-23 packets. Detail points are laid out by a field bitmap, and a
 * record list is rejected when its count is below one. Real-time data that is not wrapped in tag
 * 81 gives null, and an operator type is read from tag 02.
 */
package com.huawei.hiresearch.sensorprosdk.workout;

import static org.junit.Assert.assertEquals;

import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkoutData;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WorkoutParserTest {
    @Test
    public void detailPointsFollowTheBitmapAndStopAtAPartialPoint() {
        // bitmap 0x41: heart rate, then a byte that is skipped; 255 reads as 0
        WorkoutData data = WorkoutParser.parseWorkoutData(HEXUtils.hexToBytes("170A" + "8117"
            + "040E" + "0007" + "0001" + "00001000" + "0A" + "0003" + "02" + "0041" + "0505" + "FF09500951")).getData();
        // Tag 04's leading fields 0007, 0001 and 00001000 give id 7, frame 1 and timestamp 0x1000
        // = 4096.
        assertEquals(Arrays.asList(7, 1, 4096), Arrays.asList(data.getWorkoutId(), data.getFrameNo(), data.getTimeStamp()));
        // Tag 05's five bytes hold two-byte points FF09 and 5009; the lone 51 left over is a
        // partial point and is dropped.
        assertEquals(2, data.getDetailDataList().size());
        assertEquals(Arrays.asList(0, 80), Arrays.asList(data.getDetailDataList().get(0).getHr(), data.getDetailDataList().get(1).getHr()));
    }

    @Test
    public void aRecordCountBelowOneFailsTheRecordListAndAnUnwrappedPushIsEmpty() {
        // Tag 02 inside 82 carries a record count of 0, which gives code 500001.
        assertEquals(500001, WorkoutParser.parseWorkOutRecords(HEXUtils.hexToBytes("1707" + "8109" + "8207" + "020100" + "06020007")).getCode());
        assertEquals(null, WorkoutParser.parseRealTimeData(HEXUtils.hexToBytes("1711" + "020101")).getData());
        assertEquals(3, WorkoutParser.parseRealTimeOperatorType(HEXUtils.hexToBytes("1702" + "8103020103")).getData().getOperator_type());
    }
}
