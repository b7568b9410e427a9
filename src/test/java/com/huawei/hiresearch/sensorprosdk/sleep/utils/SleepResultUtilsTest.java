/*
 * Checks that a detail-sleep JSON string becomes one status point per sleepStatus entry. Empty or
 * unparsable text parses to null, and a null object converts to an empty list.
 */
package com.huawei.hiresearch.sensorprosdk.sleep.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SleepStatusPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SleepResultUtilsTest {
    @Test
    public void resultJsonGivesAPointAMinuteAndAFailedResultNone() {
        List<SleepStatusPoint> points = SleepConvertUtils.convertToStatusPoint(
            ParseObjectUtils.parseDetailSleepObjectFromString("{\"startTime\":6000,\"endTime\":6180,\"sleepStatus\":[1,3,2]}"));
        assertEquals(3, points.size());
        // The third entry sits two minutes past startTime: 6000 + 2 × 60 = 6120. The 180 s span
        // from 6000 to 6180 holds exactly the three points.
        assertEquals(6120, points.get(2).getTimeStamp());
        assertEquals(2, points.get(2).getStatus());
        assertNull(ParseObjectUtils.parseDetailSleepObjectFromString("{}"));
        assertNull(ParseObjectUtils.parseDetailSleepObjectFromString("not json"));
        assertTrue(SleepConvertUtils.convertToStatusPoint(null).isEmpty());
    }
}
