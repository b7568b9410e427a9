/*
 * Decodes the device's reply to an alarm query into AlarmClock objects. parseAlarmClocks checks
 * the result code, converts the bytes to hex, skips the two header bytes and searches the outer
 * TLVs for the alarm list tag 129. Each nested alarm TLV goes to parseAlarmClock, which reads the
 * index, switch, time, repeat-day and name fields and uses toAlarmCycle to unpack the day bitmask.
 */
package com.huawei.hiresearch.sensorprosdk.alarm;

import com.huawei.hiresearch.sensorprosdk.datatype.alarm.AlarmClock;
import com.huawei.hiresearch.sensorprosdk.callback.Result;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.PacketParser;
import com.huawei.hiresearch.sensorprosdk.utils.TLVUtils;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析设备返回的闹钟数据
 */
public class AlarmClockParser {
    /**
     * 解析闹钟
     *
     * @param value value
     * @return Result
     */
    public static Result<List<AlarmClock>> parseAlarmClocks(byte[] value) {
        int code = PacketParser.parseResultCode(value);
        // 100000 表示成功
        if (100000 != code) {
            // Any code other than success is returned unchanged, with no data.
            return new Result<>(code, null);
        }
        String hex = HEXUtils.byteToHex(value);
        try {
            // 跳过服务ID和命令ID
            if (4 < hex.length()) {
                // Two header bytes take four hex characters, hence the offset of 4. A hex string
                // of four characters or fewer falls through to the parse-failure code.
                List<TLV> tlvs =
                        TLVUtils.builderOneLayerTLV(hex.substring(4, hex.length()));
                for (TLV tlv : tlvs) {
                    if (Integer.parseInt(tlv.getTag(), 16) == 129) {
                        List<AlarmClock> alarmClocks = new ArrayList<>();
                        if (tlv.getValue() != null) {
                            List<TLV> alarmTlvs = TLVUtils.builderOneLayerTLV(tlv.getValue());
                            for (TLV alarmTlv : alarmTlvs) {
                                // Alarm entries whose value is at most six hex characters (three
                                // bytes) are skipped.
                                if (alarmTlv.getValue() != null && alarmTlv.getValue().length() > 6) {
                                    alarmClocks.add(parseAlarmClock(alarmTlv.getValue()));
                                }
                            }
                        }
                        // The first tag 129 ends the scan; if that tag has no value, an empty list
                        // is returned.
                        return new Result<>(code, alarmClocks);
                    }
                }
                // A reply without the alarm list tag counts as success with null data, unlike a
                // TLVException, which yields 500001.
                return new Result<>(100000, null);
            }
        } catch (TLVException ignore) {

        }
        // 500001 表示解析失败
        return new Result<>(500001, null);
    }

    /**
     * Bit n-1 of the mask marks day n, for days 1 to 7. Mask 5 (bits 0 and 2) gives [1, 3], mask 0
     * gives an empty array, and bits above the seventh are ignored.
     */
    private static int[] toAlarmCycle(int dayOfWeeks) {
        List<Integer> alarmCycles = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            if ((dayOfWeeks & (1 << (i - 1))) > 0) {
                alarmCycles.add(i);
            }
        }
        int[] alarmCycle = new int[alarmCycles.size()];
        for (int j = 0; j < alarmCycles.size(); j++) {
            alarmCycle[j] = alarmCycles.get(j);
        }

        return alarmCycle;
    }

    private static AlarmClock parseAlarmClock(String value) throws TLVException {
        AlarmClock alarmClock = new AlarmClock();

        List<TLV> tlvs = TLVUtils.builderOneLayerTLV(value);
        for (TLV tlv : tlvs) {
            if (Integer.parseInt(tlv.getTag(), 16) == 3) {
                alarmClock.setIndex(Integer.parseInt(tlv.getValue(), 16));
            } else if (Integer.parseInt(tlv.getTag(), 16) == 4) {
                int alarmNum = Integer.parseInt(tlv.getValue(), 16);
                // Only the value 1 means enabled; any other value reads as disabled.
                alarmClock.setAlarmEnable(alarmNum == 1);
            } else if (Integer.parseInt(tlv.getTag(), 16) == 5) {
                // The first byte of the time value holds the hour and the second the minute:
                // "071E" gives hour 7 and minute 30, which mirrors the packing in AlarmService.
                int hour = Integer.parseInt(tlv.getValue().substring(0, 2), 16);
                alarmClock.setAlarmClockHour(hour);
                int minute = Integer.parseInt(tlv.getValue().substring(2, 4), 16);
                alarmClock.setAlarmClockMin(minute);
            } else if (Integer.parseInt(tlv.getTag(), 16) == 6) {
                alarmClock.setAlarmCycle(toAlarmCycle(Integer.parseInt(tlv.getValue(), 16)));
            } else if (Integer.parseInt(tlv.getTag(), 16) == 7) {
                alarmClock.setAlarmName(HEXUtils.hexToString(tlv.getValue()));
            }
        }
        return alarmClock;
    }
}
