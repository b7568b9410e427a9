/*
 * Part of the stand-in watch (see StandInWatch): its service 9, firmware upgrade.
 */
package com.huawei.hiresearch.watch;

import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.TLVUtils;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;

import lombok.Getter;
import lombok.Setter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Service 9 of the watch: the phone announces the file (1: version, length), asks the upgrade
 * parameters (2: ack enable, unit size) and starts (9: 01 01 01). The watch then applies for the
 * whole file in units of unit size - 9 bytes (3: offset, length, and a bitmap of the units it
 * already holds), takes each unit (4: index, data), reports its progress (5: total, received)
 * and, once every unit is in, its status (6: 1 if what it received equals the firmware the run
 * gave it, else 0). A length that differs from the firmware's is answered 7F 04 500001.
 */
public class FirmwareUpdateHandler implements ServiceHandler {
    private static final String SUCCESS = "7F04" + HEXUtils.int2Uint32Hex(100000);

    private static final String REFUSED = "7F04" + HEXUtils.int2Uint32Hex(500001);

    private final byte[] firmware;

    private final int ackEnable;

    private final int unitSize;

    /**
     * Units the watch holds from an earlier, broken-off upgrade; it does not apply for them again.
     */
    @Setter
    private volatile int heldUnits;

    /**
     * Index of every unit the phone sent, in order.
     */
    @Getter
    private final List<Integer> units = Collections.synchronizedList(new ArrayList<>());

    private byte[] image;

    private boolean[] inHand;

    /**
     * @param firmware the bytes of the file the run gives the phone's SDK
     * @param ackEnable 1: the phone echoes the watch's application
     * @param unitSize unit size the watch asks for, 9 bytes of it control information
     */
    public FirmwareUpdateHandler(byte[] firmware, int ackEnable, int unitSize) {
        this.firmware = firmware.clone();
        this.ackEnable = ackEnable;
        this.unitSize = unitSize;
    }

    @Override
    public int[] commandIds() {
        return new int[] {1, 2, 3, 4, 6, 9};
    }

    @Override
    public synchronized void onCommand(StandInWatch watch, int commandId, byte[] payload) {
        switch (commandId) {
            case 1:
                watch.send(9, 1, firmware.length == announcedLength(payload) ? SUCCESS : REFUSED);
                break;
            case 2:
                watch.send(9, 2, tlv(1, HEXUtils.intToHex(ackEnable)) + tlv(2, HEXUtils.int2Uint16Hex(unitSize)));
                break;
            case 9:
                if (payload.length == 3 && payload[2] == 1) {
                    apply(watch);
                }
                break;
            case 4:
                take(watch, payload[0] & 0xFF, Arrays.copyOfRange(payload, 1, payload.length));
                break;
            default:
                // 3: the phone's echo of the application; 6: the phone closes the upgrade
                break;
        }
    }

    private int announcedLength(byte[] payload) {
        try {
            for (TLV tlv : TLVUtils.builderOneLayerTLV(HEXUtils.byteToHex(payload))) {
                if ("02".equals(tlv.getTag())) {
                    return Integer.parseInt(tlv.getValue(), 16);
                }
            }
        } catch (TLVException e) {
            return -1;
        }
        return -1;
    }

    private void apply(StandInWatch watch) {
        int unit = unitSize - 9;
        int count = (firmware.length + unit - 1) / unit;
        image = new byte[firmware.length];
        inHand = new boolean[count];
        byte[] bitmap = new byte[(count + 7) / 8];
        for (int index = 0; index < Math.min(heldUnits, count); index++) {
            int from = index * unit;
            System.arraycopy(firmware, from, image, from, Math.min(unit, firmware.length - from));
            inHand[index] = true;
            bitmap[index / 8] |= 1 << index % 8;
        }
        String application = tlv(1, HEXUtils.int2Uint32Hex(0)) + tlv(2, HEXUtils.int2Uint32Hex(firmware.length));
        watch.send(9, 3, heldUnits > 0 ? application + tlv(3, HEXUtils.byteToHex(bitmap)) : application);
    }

    private void take(StandInWatch watch, int index, byte[] data) {
        int unit = unitSize - 9;
        if (inHand == null || index >= inHand.length || data.length > firmware.length - index * unit) {
            return;
        }
        units.add(index);
        System.arraycopy(data, 0, image, index * unit, data.length);
        inHand[index] = true;
        int received = 0;
        for (int i = 0; i < inHand.length; i++) {
            received += inHand[i] ? Math.min(unit, firmware.length - i * unit) : 0;
        }
        watch.send(9, 5, tlv(1, HEXUtils.int2Uint32Hex(firmware.length)) + tlv(2, HEXUtils.int2Uint32Hex(received)));
        if (received == firmware.length) {
            watch.send(9, 6, tlv(1, Arrays.equals(image, firmware) ? "01" : "00"));
            inHand = null;
        }
    }

    private static String tlv(int tag, String valueHex) {
        return HEXUtils.intToHex(tag) + HEXUtils.getTotalLengthHex(valueHex.length() / 2) + valueHex;
    }
}
