/*
 * Feeds hand-built frames to AlarmClockParser. It checks the alarm list parsed from one frame, the
 * code for a refused frame, and the code with no data for a frame without alarms.
 */
package com.huawei.hiresearch.sensorprosdk.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.hiresearch.sensorprosdk.callback.Result;
import com.huawei.hiresearch.sensorprosdk.datatype.alarm.AlarmClock;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class AlarmClockParserTest {
    @Test
    public void alarmsOfTag129ShortEntriesSkippedDayBitsToDays() {
        // The frame yields a single alarm, and its day bits come back as the day numbers 1 and 7
        // in the cycle array.
        Result<List<AlarmClock>> result = AlarmClockParser.parseAlarmClocks(HEXUtils.hexToBytes("0803" + "8117" + "8203030101"
            + "8210" + "030102" + "040100" + "05020000" + "060141" + "070141"));
        assertEquals(1, result.getData().size());
        AlarmClock alarm = result.getData().get(0);
        assertEquals(Arrays.asList(2, false, 0, "A"), Arrays.asList(alarm.getIndex(), alarm.isAlarmEnable(),
            alarm.getAlarmClockHour(), alarm.getAlarmName()));
        assertArrayEquals(new int[] {1, 7}, alarm.getAlarmCycle());

        Result<List<AlarmClock>> refused = AlarmClockParser.parseAlarmClocks(HEXUtils.hexToBytes("08037F04000186A1"));
        // A refused frame answers 100001, and a frame without alarms answers 100000 with null
        // data, so callers must check the code before reading the list.
        assertEquals(100001, refused.getCode());
        Result<List<AlarmClock>> none = AlarmClockParser.parseAlarmClocks(HEXUtils.hexToBytes("08030100"));
        assertEquals(100000, none.getCode());
        assertNull(none.getData());
    }
}
