/*
 * Part of the stand-in watch (see StandInWatch): its service 8, alarms.
 */
package com.huawei.hiresearch.watch;

import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.TLVUtils;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVFather;

import java.util.Map;
import java.util.TreeMap;

/**
 * Service 8 of the watch, alarms: configure (1) replaces its alarms with the list the phone sends
 * (129 holding one 130 per alarm: 3 index, 4 on, 5 hour and minute in 2 bytes, 6 days bits, 7
 * name); query (3) lists them, by index. The run may give it alarms first. An alarm it cannot
 * read (no index, a time that is not 2 bytes) fails the whole list with 7F 04 500001.
 */
public class AlarmHandler implements ServiceHandler {
    private final Map<Integer, Map<Integer, String>> alarms = new TreeMap<>();

    /**
     * An alarm the watch has.
     */
    public synchronized AlarmHandler putAlarm(int index, boolean on, int hour, int minute, int days, String name) {
        Map<Integer, String> fields = new TreeMap<>();
        fields.put(3, HEXUtils.intToHex(index));
        fields.put(4, on ? "01" : "00");
        fields.put(5, HEXUtils.int2Uint16Hex(hour << 8 | minute));
        fields.put(6, HEXUtils.intToHex(days));
        fields.put(7, HEXUtils.stringToHex(name));
        alarms.put(index, fields);
        return this;
    }

    /**
     * A field of an alarm as a number (tag 5: hour * 256 + minute), or -1 if there is none.
     */
    public synchronized long field(int index, int tag) {
        String value = alarms.getOrDefault(index, new TreeMap<>()).get(tag);
        return value == null ? -1 : Long.parseLong(value, 16);
    }

    @Override
    public int[] commandIds() {
        return new int[] {1, 3};
    }

    @Override
    public synchronized void onCommand(StandInWatch watch, int commandId, byte[] payload) {
        if (commandId == 3) {
            StringBuilder list = new StringBuilder();
            for (Map<Integer, String> alarm : alarms.values()) {
                StringBuilder fields = new StringBuilder();
                for (Map.Entry<Integer, String> field : alarm.entrySet()) {
                    fields.append(FitnessHandler.tlv(field.getKey(), field.getValue()));
                }
                list.append(FitnessHandler.tlv(130, fields.toString()));
            }
            watch.send(8, 3, FitnessHandler.tlv(129, list.toString()));
            return;
        }
        Map<Integer, Map<Integer, String>> sent = new TreeMap<>();
        try {
            for (TLVFather list : TLVUtils.builderTlvList(HEXUtils.byteToHex(payload)).tlvfathers) {
                for (TLVFather alarm : list.tlvfathers) {
                    Map<Integer, String> fields = new TreeMap<>();
                    for (TLV tlv : alarm.tlvs) {
                        fields.put(Integer.parseInt(tlv.getTag(), 16), tlv.getValue());
                    }
                    if (!fields.containsKey(3) || fields.getOrDefault(5, "").length() != 4) {
                        throw new TLVException("no index or time");
                    }
                    sent.put(Integer.parseInt(fields.get(3), 16), fields);
                }
            }
        } catch (TLVException | NumberFormatException e) {
            watch.send(8, 1, FileTransferHandler.error(FileTransferHandler.UNREADABLE));
            return;
        }
        alarms.clear();
        alarms.putAll(sent);
        watch.send(8, 1, FileTransferHandler.SUCCESS);
    }
}
