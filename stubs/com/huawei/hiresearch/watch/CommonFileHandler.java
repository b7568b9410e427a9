/*
 * Part of the stand-in watch (see StandInWatch): its service 44, the common file transfer.
 */
package com.huawei.hiresearch.watch;

import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.TLVUtils;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service 44 of the watch: file information by name (1: id = its place among the given files,
 * from 1; size; a file it lacks has size 0), transfer parameters (3: the largest chunk), a chunk
 * (4: pushed as command 5 frames fileId | offset u32 LE | index | data of at most the frame size)
 * and the phone's end ack (6, unanswered). It serves the files the run gave it with put(name,
 * bytes). cutAfter(n) makes it send no byte of a file past n, as if the link broke off there;
 * failCommand(id, code) answers a command 7F 04 code.
 */
public class CommonFileHandler implements ServiceHandler {
    private final int maxChunk;

    private final int frameSize;

    private final List<String> names = new ArrayList<>();

    private final List<byte[]> contents = new ArrayList<>();

    private final Map<Integer, Integer> failures = new HashMap<>();

    private int cut = Integer.MAX_VALUE;

    /**
     * @param maxChunk largest chunk the phone may ask
     * @param frameSize largest data part of one pushed frame
     */
    public CommonFileHandler(int maxChunk, int frameSize) {
        this.maxChunk = maxChunk;
        this.frameSize = frameSize;
    }

    /**
     * Gives the watch a file.
     */
    public synchronized CommonFileHandler put(String name, byte[] content) {
        names.add(name);
        contents.add(content);
        return this;
    }

    /**
     * Sends no byte of any file from this offset on (a negative value lifts it).
     */
    public synchronized void cutAfter(int offset) {
        cut = offset < 0 ? Integer.MAX_VALUE : offset;
    }

    /**
     * Answers every later request of a command with an error code (0 clears it).
     */
    public synchronized void failCommand(int commandId, int code) {
        failures.put(commandId, code);
    }

    @Override
    public int[] commandIds() {
        return new int[] {1, 3, 4, 6};
    }

    @Override
    public synchronized void onCommand(StandInWatch watch, int commandId, byte[] payload) {
        Map<String, String> tlvs = new HashMap<>();
        try {
            for (TLV tlv : TLVUtils.builderOneLayerTLV(HEXUtils.byteToHex(payload))) {
                tlvs.put(tlv.getTag(), tlv.getValue());
            }
        } catch (TLVException e) {
            watch.send(44, commandId, FileTransferHandler.error(FileTransferHandler.UNREADABLE));
            return;
        }
        Integer failure = failures.get(commandId);
        if (commandId != 6 && failure != null && failure != 0) {
            watch.send(44, commandId, FileTransferHandler.error(failure));
            return;
        }
        int id = tlvs.containsKey("01") && commandId != 1 ? Integer.parseInt(tlvs.get("01"), 16) : 0;
        if (commandId == 1) {
            String name = tlvs.get("01") == null ? "" : HEXUtils.hexToString(tlvs.get("01"));
            int index = names.indexOf(name);
            watch.send(44, 1, FileTransferHandler.tlv(1, tlvs.getOrDefault("01", ""))
                + FileTransferHandler.tlv(3, HEXUtils.intToHex(index + 1))
                + FileTransferHandler.tlv(4, HEXUtils.int2Uint32Hex(index < 0 ? 0 : contents.get(index).length)));
        } else if (id < 1 || id > names.size()) {
            watch.send(44, commandId, FileTransferHandler.error(FileTransferHandler.UNREADABLE));
        } else if (commandId == 3) {
            watch.send(44, 3, FileTransferHandler.tlv(4, HEXUtils.int2Uint16Hex(maxChunk)));
        } else if (commandId == 4) {
            byte[] file = contents.get(id - 1);
            int offset = (int) Long.parseLong(tlvs.getOrDefault("02", "0"), 16);
            int end = (int) Math.min(Math.min(file.length, cut), offset + Long.parseLong(tlvs.getOrDefault("03", "0"), 16));
            for (int index = 0; offset < end; index++, offset += frameSize) {
                byte[] frame = Arrays.copyOfRange(file, offset, Math.min(end, offset + frameSize));
                watch.send(44, 5, HEXUtils.byteToStr((byte) id) + CollectHandler.le(offset, 4)
                    + HEXUtils.byteToStr((byte) index) + HEXUtils.byteToHex(frame));
            }
        }
    }
}
