/*
 * Sends alarm commands to the device on service 8 and decodes the device's replies.
 * configAlarmClock encodes the given alarms as hex TLVs, wraps each alarm in tag 130 and all of
 * them in tag 129, and sends the result as command 1. queryAlarmClock sends command 3;
 * parseResponse routes that reply by its command byte to AlarmClockParser, while replies to
 * command 1 get the generic result parsing.
 */
package com.huawei.hiresearch.sensorprosdk.alarm;

import com.huawei.hiresearch.sensorprosdk.datatype.alarm.AlarmClock;
import com.huawei.hiresearch.sensorprosdk.devicemgr.d.SensorBaseService;
import com.huawei.hiresearch.sensorprosdk.callback.ResponseCallback;
import com.huawei.hiresearch.sensorprosdk.callback.Result;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;
import com.huawei.hiresearch.sensorprosdk.utils.PacketParser;

import java.util.List;

/**
 * 闹钟服务，负责配置和查询设备闹钟
 */
public class AlarmService extends SensorBaseService {
    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static AlarmService instance;

    private final int protocolVersion = 1;

    private AlarmService() {
        // 闹钟服务ID
        super(8);
    }

    /**
     * 获取AlarmService实例
     *
     * @return AlarmService
     */
    public static AlarmService getInstance() {
        if (instance == null) {
            instance = new AlarmService();
        }
        return instance;
    }

    @Override
    public Result parseResponse(int serviceId, byte[] data) {
        Result result = null;
        // The command ID sits in the second byte. Data shorter than two bytes, or any other
        // command, yields null.
        if (data != null && data.length > 1) {
            LogUtils.info("AlarmService", "receive,data commandId=" + data[1]);
            int command = data[1];
            switch (command) {
                case 1:
                    result = PacketParser.parseResult(data);
                    break;
                case 3:
                    result = AlarmClockParser.parseAlarmClocks(data);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * 配置闹钟
     *
     * @param alarmClocks 闹钟列表
     * @param callback    回调
     */
    public void configAlarmClock(List<AlarmClock> alarmClocks, ResponseCallback callback) {
        StringBuffer sb = new StringBuffer();
        for (AlarmClock alarmClock : alarmClocks) {
            StringBuffer data = new StringBuffer();
            // A single alarm with an index of zero or below reports 120003 and aborts the whole
            // call, so nothing is sent even for the valid alarms.
            if (alarmClock.getIndex() <= 0) {
                callback.onResponse(120003, null);
                return;
            }

            // 序号
            data.append(HEXUtils.intToHex(3));
            data.append(HEXUtils.intToHex(1));
            data.append(HEXUtils.intToHex(alarmClock.getIndex()));

            // 开关
            if (alarmClock.isAlarmEnable()) {
                data.append(HEXUtils.intToHex(4));
                data.append(HEXUtils.intToHex(1));
                data.append(HEXUtils.intToHex(1));
            } else {
                data.append(HEXUtils.intToHex(4));
                data.append(HEXUtils.intToHex(1));
                data.append(HEXUtils.intToHex(0));
            }

            // 时分，高字节为小时，低字节为分钟
            data.append(HEXUtils.intToHex(5));
            data.append(HEXUtils.intToHex(2));
            // The hour goes into the high byte and the minute into the low byte: 7:30 becomes 7 <<
            // 8 | 30 = 1822, which AlarmClockParser splits back into 7 and 30.
            data.append(
                    HEXUtils.int2Uint16Hex(alarmClock.getAlarmClockHour() << 8 | alarmClock.getAlarmClockMin()));

            // 重复周期，第n天对应第n-1位
            int cycle = 0;
            // Days 1 and 3 set bits 0 and 2, giving 5; a null cycle sends 0, with no bits set.
            if (alarmClock.getAlarmCycle() != null) {
                for (int day : alarmClock.getAlarmCycle()) {
                    cycle |= (1 << (day - 1));
                }
            }

            data.append(HEXUtils.intToHex(6));
            data.append(HEXUtils.intToHex(1));
            data.append(HEXUtils.intToHex(cycle));

            // 名称
            String name = HEXUtils.stringToHex(alarmClock.getAlarmName());
            // The name limit is 46 hex characters, or 23 bytes of encoded name; a longer name
            // reports 120003 and nothing is sent.
            if (name.length() > 46) {
                callback.onResponse(120003, null);
                return;
            }
            data.append(HEXUtils.intToHex(7));
            // Length fields count bytes, so each one is half the number of hex characters.
            data.append(HEXUtils.intToHex(name.length() / 2));
            data.append(name);

            // 单个闹钟
            sb.append(HEXUtils.intToHex(130));
            sb.append(HEXUtils.intToHex(data.length() / 2));
            sb.append(data);
        }

        // 闹钟列表
        String hex = HEXUtils.intToHex(129) + HEXUtils.intToHex(sb.length() / 2) + sb.toString();
        LogUtils.info("AlarmService", "configAlarmClock hex=" + hex);
        sendCommandWithCallback(1, hex, callback);
    }

    /**
     * 查询闹钟
     *
     * @param callback 回调
     */
    public void queryAlarmClock(ResponseCallback<List<AlarmClock>> callback) {
        // The query payload is a single TLV with tag 1 and length 0.
        String hex =
                HEXUtils.intToHex(1) + HEXUtils.intToHex(0);
        sendCommandWithCallback(3, hex, callback);
    }
}
