/*
 * Part of the stand-in watch (see StandInWatch): its service 7, fitness.
 */
package com.huawei.hiresearch.watch;

import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.TLVUtils;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVFather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service 7 of the watch, fitness: today's totals (3), the detail sync (10 and 12 count the sample
 * and status frames of the asked window, 11 and 13 give the frame of an index in it) and the
 * settings the phone writes (2 profile, 22 scientific sleep, 24 sleep status, 28 continuous heart
 * rate, 33 heart-rate zones), which it keeps by command and tag and acknowledges. It answers from
 * the totals and frames the run gave it. A request it cannot read, or a command the run made fail
 * (failCommand), is answered 7F 04 with a code, or not at all.
 */
public class FitnessHandler implements ServiceHandler {
    private final List<String> totals = new ArrayList<>();

    private final List<int[]> sampleFrames = new ArrayList<>();

    private final List<int[]> statusFrames = new ArrayList<>();

    private final Map<Integer, Map<Integer, String>> written = new HashMap<>();

    private final Map<Integer, Integer> failures = new HashMap<>();

    /**
     * Today's total of one motion type.
     */
    public synchronized FitnessHandler addTotal(int motionType, int step, int calorie, int distance) {
        totals.add(tlv(4, HEXUtils.intToHex(motionType)) + tlv(5, HEXUtils.int2Uint32Hex(step))
            + tlv(6, HEXUtils.int2Uint32Hex(calorie)) + tlv(7, HEXUtils.int2Uint32Hex(distance)));
        return this;
    }

    /**
     * A sample frame: from timeStamp, after interval minutes, the values of tags 4, 1, 2, 3, 5
     * (2 bytes each) and 6, 7 (1 byte each), packed behind a flag byte; -1 leaves a tag out.
     */
    public synchronized FitnessHandler addSampleFrame(int timeStamp, int interval, int... tagValues) {
        int[] frame = new int[tagValues.length + 2];
        frame[0] = timeStamp;
        frame[1] = interval;
        System.arraycopy(tagValues, 0, frame, 2, tagValues.length);
        sampleFrames.add(frame);
        return this;
    }

    /**
     * A status frame: minutes of the status type from start.
     */
    public synchronized FitnessHandler addStatusFrame(int timeStamp, int type, int start, int minutes) {
        statusFrames.add(new int[] {timeStamp, type, start, minutes});
        return this;
    }

    /**
     * Answers every later request of a command with an error code (0 clears it; a negative code
     * leaves the requests unanswered).
     */
    public synchronized void failCommand(int commandId, int code) {
        failures.put(commandId, code);
    }

    /**
     * The value the phone last wrote under a tag of a command (inside the 81 list of command 33),
     * or -1.
     */
    public synchronized long written(int commandId, int tag) {
        String value = written.getOrDefault(commandId, new HashMap<>()).get(tag);
        return value == null ? -1 : Long.parseLong(value, 16);
    }

    @Override
    public int[] commandIds() {
        return new int[] {2, 3, 10, 11, 12, 13, 22, 24, 28, 33};
    }

    @Override
    public synchronized void onCommand(StandInWatch watch, int commandId, byte[] payload) {
        Map<Integer, String> tlvs = new HashMap<>();
        try {
            TLVFather tree = TLVUtils.builderTlvList(HEXUtils.byteToHex(payload));
            List<TLV> items = new ArrayList<>(tree.tlvs);
            for (TLVFather child : tree.tlvfathers) {
                items.addAll(child.tlvs);
            }
            for (TLV tlv : items) {
                tlvs.put(Integer.parseInt(tlv.getTag(), 16), tlv.getValue());
            }
        } catch (TLVException | NumberFormatException e) {
            watch.send(7, commandId, FileTransferHandler.error(FileTransferHandler.UNREADABLE));
            return;
        }
        Integer failure = failures.get(commandId);
        if (failure != null && failure < 0) {
            return;
        }
        if (failure != null && failure != 0) {
            watch.send(7, commandId, FileTransferHandler.error(failure));
            return;
        }
        switch (commandId) {
            case 3:
                StringBuilder records = new StringBuilder();
                for (String total : totals) {
                    records.append(tlv(0x82, total));
                }
                watch.send(7, 3, tlv(0x81, records.toString()));
                break;
            case 10:
            case 12:
                int count = inWindow(commandId == 10 ? sampleFrames : statusFrames, tlvs).size();
                watch.send(7, commandId, tlv(0x81, tlv(2, HEXUtils.int2Uint16Hex(count))));
                break;
            case 11:
            case 13:
                frame(watch, commandId, tlvs);
                break;
            default:
                written.put(commandId, tlvs);
                watch.send(7, commandId, FileTransferHandler.SUCCESS);
                break;
        }
    }

    /**
     * The frame of the asked index among those of the window the last count asked.
     */
    private void frame(StandInWatch watch, int commandId, Map<Integer, String> tlvs) {
        List<int[]> frames = inWindow(commandId == 11 ? sampleFrames : statusFrames, written.get(commandId - 1));
        int index = tlvs.containsKey(2) ? Integer.parseInt(tlvs.get(2), 16) : -1;
        if (index < 0 || index >= frames.size()) {
            watch.send(7, commandId, FileTransferHandler.error(FileTransferHandler.UNREADABLE));
            return;
        }
        int[] frame = frames.get(index);
        String group = commandId == 11 ? tlv(5, HEXUtils.intToHex(frame[1])) + tlv(6, packSample(frame))
            : tlv(4, HEXUtils.intToHex(frame[1])) + tlv(5, HEXUtils.int2Uint32Hex(frame[2]) + HEXUtils.int2Uint16Hex(frame[3]));
        watch.send(7, commandId, tlv(0x81, tlv(3, HEXUtils.int2Uint32Hex(frame[0])) + tlv(0x82, group)));
    }

    /**
     * Frames whose time is in [tag 3, tag 4] of the count request; the window is kept for the
     * frame requests that follow.
     */
    private List<int[]> inWindow(List<int[]> frames, Map<Integer, String> window) {
        List<int[]> found = new ArrayList<>();
        if (window == null) {
            return found;
        }
        long start = window.containsKey(3) ? Long.parseLong(window.get(3), 16) : 0;
        long end = window.containsKey(4) ? Long.parseLong(window.get(4), 16) : Long.MAX_VALUE;
        for (int[] frame : frames) {
            if (frame[0] >= start && frame[0] <= end) {
                found.add(frame);
            }
        }
        written.put(frames == sampleFrames ? 10 : 12, window);
        return found;
    }

    /**
     * Flag bits 0x01..0x40 stand for tags 4, 1, 2, 3, 5, 6, 7; the values follow in bit order.
     */
    private static String packSample(int[] frame) {
        int[] tags = {4, 1, 2, 3, 5, 6, 7};
        int flag = 0;
        StringBuilder values = new StringBuilder();
        for (int bit = 0; bit < tags.length; bit++) {
            for (int i = 2; i + 1 < frame.length; i += 2) {
                if (frame[i] == tags[bit] && frame[i + 1] >= 0) {
                    flag |= 1 << bit;
                    values.append(bit < 5 ? HEXUtils.int2Uint16Hex(frame[i + 1]) : HEXUtils.byteToStr((byte) frame[i + 1]));
                }
            }
        }
        return HEXUtils.byteToStr((byte) flag) + values;
    }

    static String tlv(int tag, String valueHex) {
        return FileTransferHandler.tlv(tag, valueHex);
    }
}
