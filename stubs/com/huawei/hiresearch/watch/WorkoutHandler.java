/*
 * Part of the stand-in watch (see StandInWatch): its service 23, workouts.
 */
package com.huawei.hiresearch.watch;

import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.TLVUtils;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVFather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Service 23 of the watch, workouts: records of a window (7: 6 id, 7 frame count), statistics of a
 * record (8), a detail frame of a record (10: header, then heart rate u8 and speed u16 per point),
 * start (1) and control (18), each acknowledged and followed by a command 2 push of the operator
 * type (1 start, else the control's), and the realtime notice (17): type 1 pushes one command 17
 * frame per realtime sample the run gave (2 duration, 3 heart rate, 5 steps, 0x11 operator type 2
 * going). It answers from the workouts the run gave it; an unknown record, frame or an unreadable
 * request gets 7F 04 500001.
 */
public class WorkoutHandler implements ServiceHandler {
    private static final int INTERVAL = 10;

    private final Map<Integer, Integer> starts = new LinkedHashMap<>();

    private final Map<Integer, int[][]> details = new HashMap<>();

    private final List<int[]> realtime = new ArrayList<>();

    private volatile int startedType = -1;

    /**
     * A workout: its id, start (seconds) and detail frames, each {hr, speed, hr, speed, ...}.
     */
    public synchronized WorkoutHandler addWorkout(int id, int startTime, int[]... frames) {
        starts.put(id, startTime);
        details.put(id, frames);
        return this;
    }

    /**
     * A realtime sample the watch pushes once the phone asks for realtime data.
     */
    public synchronized WorkoutHandler addRealtime(int duration, int hr, int step) {
        realtime.add(new int[] {duration, hr, step});
        return this;
    }

    /**
     * Work type of the last start, or -1.
     */
    public int getStartedType() {
        return startedType;
    }

    @Override
    public int[] commandIds() {
        return new int[] {1, 7, 8, 10, 17, 18};
    }

    @Override
    public synchronized void onCommand(StandInWatch watch, int commandId, byte[] payload) {
        Map<Integer, Long> tlvs = new HashMap<>();
        try {
            TLVFather tree = TLVUtils.builderTlvList(HEXUtils.byteToHex(payload));
            List<TLV> items = new ArrayList<>(tree.tlvs);
            for (TLVFather child : tree.tlvfathers) {
                items.addAll(child.tlvs);
            }
            for (TLV tlv : items) {
                tlvs.put(Integer.parseInt(tlv.getTag(), 16), Long.parseLong(tlv.getValue(), 16));
            }
        } catch (TLVException | NumberFormatException e) {
            watch.send(23, commandId, FileTransferHandler.error(FileTransferHandler.UNREADABLE));
            return;
        }
        switch (commandId) {
            case 7:
                StringBuilder records = new StringBuilder();
                for (Map.Entry<Integer, Integer> workout : starts.entrySet()) {
                    int start = workout.getValue();
                    if (start >= tlvs.getOrDefault(3, 0L) && start <= tlvs.getOrDefault(4, Long.MAX_VALUE)) {
                        records.append(FitnessHandler.tlv(0x82, FitnessHandler.tlv(6, HEXUtils.int2Uint16Hex(workout.getKey()))
                            + FitnessHandler.tlv(7, HEXUtils.int2Uint16Hex(details.get(workout.getKey()).length))));
                    }
                }
                watch.send(23, 7, FitnessHandler.tlv(0x81, records.toString()));
                break;
            case 8:
                int id = tlvs.getOrDefault(2, -1L).intValue();
                watch.send(23, 8, starts.containsKey(id) ? FitnessHandler.tlv(0x81, FitnessHandler.tlv(2, HEXUtils.int2Uint16Hex(id)))
                    : FileTransferHandler.error(FileTransferHandler.UNREADABLE));
                break;
            case 10:
                watch.send(23, 10, detail(tlvs.getOrDefault(2, -1L).intValue(), tlvs.getOrDefault(3, -1L).intValue()));
                break;
            case 1:
            case 18:
                startedType = commandId == 1 ? tlvs.getOrDefault(2, -1L).intValue() : startedType;
                int operator = commandId == 1 ? 1 : tlvs.getOrDefault(1, 0L).intValue();
                watch.send(23, commandId, FileTransferHandler.SUCCESS);
                watch.send(23, 2, FitnessHandler.tlv(0x81, FitnessHandler.tlv(2, HEXUtils.intToHex(operator))));
                break;
            default:
                // 17: the phone asks for realtime data (1) or stops it (0)
                for (int[] sample : tlvs.getOrDefault(1, 0L) == 1 ? realtime : new ArrayList<int[]>()) {
                    watch.send(23, 17, FitnessHandler.tlv(0x81, FitnessHandler.tlv(2, HEXUtils.int2Uint32Hex(sample[0]))
                        + FitnessHandler.tlv(3, HEXUtils.intToHex(sample[1])) + FitnessHandler.tlv(5, HEXUtils.int2Uint32Hex(sample[2]))
                        + FitnessHandler.tlv(0x11, "02")));
                }
                break;
        }
    }

    /**
     * Header (id, frame, time, interval, point count, bytes per point, bitmap 0x03: heart rate and
     * speed) under tag 4, the points under tag 5, in an 81 list.
     */
    private String detail(int id, int frameNo) {
        int[][] frames = details.get(id);
        if (frames == null || frameNo < 0 || frameNo >= frames.length) {
            return FileTransferHandler.error(FileTransferHandler.UNREADABLE);
        }
        int[] frame = frames[frameNo];
        int start = starts.get(id);
        for (int i = 0; i < frameNo; i++) {
            start += frames[i].length / 2 * INTERVAL;
        }
        String header = HEXUtils.int2Uint16Hex(id) + HEXUtils.int2Uint16Hex(frameNo) + HEXUtils.int2Uint32Hex(start)
            + HEXUtils.intToHex(INTERVAL) + HEXUtils.int2Uint16Hex(frame.length / 2) + "03" + "0003";
        StringBuilder points = new StringBuilder();
        for (int i = 0; i + 1 < frame.length; i += 2) {
            points.append(HEXUtils.byteToStr((byte) frame[i])).append(HEXUtils.int2Uint16Hex(frame[i + 1]));
        }
        return FitnessHandler.tlv(0x81, FitnessHandler.tlv(4, header) + FitnessHandler.tlv(5, points.toString()));
    }
}
