/*
 * Part of the stand-in watch (see StandInWatch): its service 10 file transfer.
 */
package com.huawei.hiresearch.watch;

import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.TLVUtils;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Service 10 of the watch, the file transfer: file list by type (1), parameters (2), file size and
 * CRC (3), a chunk (4: acked, then pushed as command 5 frames of at most the frame size) and the
 * end (6). It serves the files the run gave it with put(type, name, bytes); type is the request's
 * file type value (0 LOG, 1 sleep, 38 RRI, 10 HR, ...). A request it cannot read, a file it lacks
 * and a command the run made fail (failCommand) are answered 7F 04 with a code.
 */
public class FileTransferHandler implements ServiceHandler {
    static final String SUCCESS = "7F04" + HEXUtils.int2Uint32Hex(100000);

    static final int UNREADABLE = 500001;

    private final int frameSize;

    private final int chunkSize;

    private final Map<Integer, Map<String, byte[]>> files = new HashMap<>();

    private final Map<Integer, Integer> failures = new HashMap<>();

    /**
     * @param frameSize largest data part of one pushed frame (the parameter "threshold")
     * @param chunkSize bytes the phone asks per chunk (the parameter "period")
     */
    public FileTransferHandler(int frameSize, int chunkSize) {
        this.frameSize = frameSize;
        this.chunkSize = chunkSize;
    }

    /**
     * Gives the watch a file of a type.
     *
     * @param fileType file type value the phone asks for
     * @param name file name
     * @param content file bytes
     * @return this handler
     */
    public synchronized FileTransferHandler put(int fileType, String name, byte[] content) {
        files.computeIfAbsent(fileType, type -> new LinkedHashMap<>()).put(name, content);
        return this;
    }

    /**
     * Answers every later request of a command with an error code (0 clears it).
     */
    public synchronized void failCommand(int commandId, int code) {
        failures.put(commandId, code);
    }

    @Override
    public int[] commandIds() {
        return new int[] {1, 2, 3, 4, 6};
    }

    @Override
    public synchronized void onCommand(StandInWatch watch, int commandId, byte[] payload) {
        Map<String, String> tlvs = new HashMap<>();
        try {
            for (TLV tlv : TLVUtils.builderOneLayerTLV(HEXUtils.byteToHex(payload))) {
                tlvs.put(tlv.getTag(), tlv.getValue());
            }
        } catch (TLVException e) {
            watch.send(10, commandId, error(UNREADABLE));
            return;
        }
        Integer failure = failures.get(commandId);
        if (failure != null && failure != 0) {
            watch.send(10, commandId, error(failure));
            return;
        }
        switch (commandId) {
            case 1:
                watch.send(10, 1, fileList(tlvs.containsKey("02") ? Integer.parseInt(tlvs.get("02"), 16) : 0));
                break;
            case 2:
                watch.send(10, 2, tlv(3, HEXUtils.int2Uint16Hex(frameSize)) + tlv(4, HEXUtils.int2Uint16Hex(chunkSize)));
                break;
            case 3:
                byte[] file = find(tlvs.get("01"));
                if (file == null) {
                    watch.send(10, 3, error(UNREADABLE));
                    break;
                }
                CRC32 crc = new CRC32();
                crc.update(file);
                watch.send(10, 3, tlv(2, HEXUtils.int2Uint32Hex(file.length)) + tlv(3, HEXUtils.int2Uint32Hex(crc.getValue())));
                break;
            case 4:
                sendChunk(watch, tlvs);
                break;
            default:
                // 6: the transfer ends
                watch.send(10, commandId, SUCCESS);
                break;
        }
    }

    private String fileList(int fileType) {
        StringBuilder names = new StringBuilder();
        for (String name : files.getOrDefault(fileType, new HashMap<>()).keySet()) {
            names.append(name).append(';');
        }
        return tlv(1, HEXUtils.stringToHex(names.toString()));
    }

    /**
     * Tag 1 the name, tag 2 the offset, tag 3 the length the phone asks (its requests carry the
     * chunk length there).
     */
    private void sendChunk(StandInWatch watch, Map<String, String> tlvs) {
        byte[] file = find(tlvs.get("01"));
        if (file == null || !tlvs.containsKey("02") || !tlvs.containsKey("03")) {
            watch.send(10, 4, error(UNREADABLE));
            return;
        }
        int offset = (int) Long.parseLong(tlvs.get("02"), 16);
        int end = (int) Math.min(file.length, offset + Long.parseLong(tlvs.get("03"), 16));
        watch.send(10, 4, SUCCESS + tlv(2, tlvs.get("02")));
        for (int index = 0; offset < end; index++, offset += frameSize) {
            byte[] frame = Arrays.copyOfRange(file, offset, Math.min(end, offset + frameSize));
            watch.send(10, 5, HEXUtils.intToHex(index & 0xFF) + HEXUtils.byteToHex(frame));
        }
    }

    private byte[] find(String nameHex) {
        String name = nameHex == null ? null : HEXUtils.hexToString(nameHex);
        for (Map<String, byte[]> typeFiles : files.values()) {
            if (typeFiles.containsKey(name)) {
                return typeFiles.get(name);
            }
        }
        return null;
    }

    static String error(int code) {
        return "7F04" + HEXUtils.int2Uint32Hex(code);
    }

    static String tlv(int tag, String valueHex) {
        return HEXUtils.intToHex(tag) + HEXUtils.getTotalLengthHex(valueHex.length() / 2) + valueHex;
    }
}
