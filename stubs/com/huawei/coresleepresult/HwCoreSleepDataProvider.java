/*
 * Stand-in for the sleep algorithm library (com.huawei.coresleepresult), which no registry
 * serves. It reads the sleep intervals of sleep_state.bin (records start u32 | end u32,
 * little-endian, as DataConvertUtils.getDsStateTList reads them) and returns one status per
 * minute from the first start to the last end, at most sampleCount of them: 1 awake (outside the
 * intervals), 3 deep (the middle third of an interval), 2 light (the rest), as JSON
 * {"startTime": s, "endTime": e, "sleepStatus": [..]}; "{}" when there is no interval.
 */
package com.huawei.coresleepresult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HwCoreSleepDataProvider {
    private int age;

    private int gender;

    public void SetUserInfo(int age, int gender) {
        this.age = age;
        this.gender = gender;
    }

    public String GetSleepResult(byte[] sleepState, byte[] sleepData, int sampleCount) {
        ByteBuffer buffer = ByteBuffer.wrap(sleepState).order(ByteOrder.LITTLE_ENDIAN);
        int intervals = sleepState.length / 8;
        if (intervals == 0) {
            return "{}";
        }
        long start = buffer.getInt(0) & 0xFFFFFFFFL;
        long end = buffer.getInt(intervals * 8 - 4) & 0xFFFFFFFFL;
        StringBuilder status = new StringBuilder();
        for (long minute = start; minute < end && minute < start + 60L * sampleCount; minute += 60) {
            int value = 1;
            for (int i = 0; i < intervals; i++) {
                long from = buffer.getInt(i * 8) & 0xFFFFFFFFL;
                long to = buffer.getInt(i * 8 + 4) & 0xFFFFFFFFL;
                if (minute >= from && minute < to) {
                    long third = (to - from) / 3;
                    value = minute >= from + third && minute < to - third ? 3 : 2;
                }
            }
            status.append(status.length() == 0 ? "" : ",").append(value);
        }
        return "{\"startTime\":" + start + ",\"endTime\":" + end + ",\"sleepStatus\":[" + status + "]}";
    }
}
