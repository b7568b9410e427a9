/*
 * Part of the stand-in watch (see StandInWatch): its service 10 with the collection commands.
 */
package com.huawei.hiresearch.watch;

import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.TLVUtils;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;

/**
 * Service 10 of the watch: the file transfer of FileTransferHandler plus command 10, the
 * collection control, and the command 9 pushes of a running collection. Command 10 records: 12
 * (extra, sensor flags) starts a collection, 01 (scene) starts an ECG scene (0000 stops it), 11
 * 00 stops, 30 asks the status (answered B0 | 11 switch | 12 flags); 31, 32, 34 and the
 * keep-alive 36 are acknowledged. Pushes carry the values the run gives: items built with hr,
 * rri, spo2, ecg, temperature, ppg (type u8 | length u8 | time u32 LE | values LE), a 957-byte
 * ECG frame, or an error code.
 */
public class CollectHandler extends FileTransferHandler {
    private int flags;

    private String scene = "0000";

    /**
     * @param frameSize largest data part of one pushed file frame
     * @param chunkSize bytes the phone asks per file chunk
     */
    public CollectHandler(int frameSize, int chunkSize) {
        super(frameSize, chunkSize);
    }

    @Override
    public int[] commandIds() {
        return new int[] {1, 2, 3, 4, 6, 10};
    }

    @Override
    public synchronized void onCommand(StandInWatch watch, int commandId, byte[] payload) {
        if (commandId != 10) {
            super.onCommand(watch, commandId, payload);
            return;
        }
        String answer = SUCCESS;
        try {
            for (TLV tlv : TLVUtils.builderOneLayerTLV(HEXUtils.byteToHex(payload))) {
                String value = tlv.getValue();
                if ("12".equals(tlv.getTag())) {
                    flags = (value.length() == 4 ? (Integer.parseInt(value.substring(0, 2), 16) & 1) << 8 : 0)
                        | Integer.parseInt(value.substring(value.length() - 2), 16);
                } else if ("01".equals(tlv.getTag())) {
                    scene = value;
                } else if ("11".equals(tlv.getTag()) && "00".equals(value)) {
                    flags = 0;
                } else if ("30".equals(tlv.getTag())) {
                    String status = tlv(0x11, isCollecting() ? "01" : "00") + tlv(0x12, HEXUtils.int2Uint16Hex(flags));
                    answer = tlv(0xB0, status);
                }
            }
        } catch (TLVException e) {
            answer = error(UNREADABLE);
        }
        watch.send(10, 10, answer);
    }

    /**
     * True while a collection or an ECG scene runs.
     */
    public synchronized boolean isCollecting() {
        return flags != 0 || !"0000".equals(scene);
    }

    /**
     * Pushes one frame of feature items while collecting.
     *
     * @return false (nothing sent) when no collection runs
     */
    public boolean push(StandInWatch watch, String... items) {
        if (!isCollecting()) {
            return false;
        }
        watch.send(10, 9, String.join("", items));
        return true;
    }

    /**
     * Pushes a 957-byte ECG frame: time u32 | lead u8 | 475 samples s16 (missing ones 0).
     */
    public boolean pushEcgFrame(StandInWatch watch, long time, int lead, int... samples) {
        return push(watch, le(time, 4) + le(lead, 1) + le(new int[475], samples));
    }

    /**
     * Pushes the error frame 7F 04 code the watch sends when it cannot collect.
     */
    public void pushError(StandInWatch watch, int code) {
        watch.send(10, 9, error(code));
    }

    /**
     * Heart rate item: hr u8.
     */
    public static String hr(long time, int hr) {
        return item(1, time, le(hr, 1));
    }

    /**
     * RR interval item: intervals in ms, u16 each.
     */
    public static String rri(long time, int... intervals) {
        return item(2, time, le(new int[intervals.length], intervals));
    }

    /**
     * SpO2 item: value u8.
     */
    public static String spo2(long time, int value) {
        return item(3, time, le(value, 1));
    }

    /**
     * ECG item: lead u8, samples s16.
     */
    public static String ecg(long time, int lead, int... samples) {
        return item(4, time, le(lead, 1) + le(new int[samples.length], samples));
    }

    /**
     * Temperature item: skin, main board, ambient in 0.01 degrees, s16 each.
     */
    public static String temperature(long time, int skin, int board, int ambient) {
        return item(5, time, le(new int[3], skin, board, ambient));
    }

    /**
     * Raw PPG item: samples s16.
     */
    public static String ppg(long time, int... samples) {
        return item(6, time, le(new int[samples.length], samples));
    }

    private static String item(int type, long time, String valuesHex) {
        return HEXUtils.byteToStr((byte) type) + HEXUtils.byteToStr((byte) (4 + valuesHex.length() / 2))
            + le(time, 4) + valuesHex;
    }

    private static String le(int[] slots, int... values) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < slots.length; i++) {
            hex.append(le(i < values.length ? values[i] : 0, 2));
        }
        return hex.toString();
    }

    static String le(long value, int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            hex.append(HEXUtils.byteToStr((byte) (value >> (8 * i))));
        }
        return hex.toString();
    }
}
