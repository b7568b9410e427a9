/*
 * Part of the stand-in watch (see StandInWatch): its service 1, device control.
 */
package com.huawei.hiresearch.watch;

import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.TLVUtils;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVFather;

import lombok.Getter;
import lombok.Setter;

import java.util.HashMap;
import java.util.Map;

/**
 * Service 1 of the watch: the handshake (product type 7, service ids 2, command ids 3), time
 * (5), battery (8) and bonding (28). It answers from the request and from what the run gave it:
 * product type, model, software version, serial (the handshake's UUID) and battery level. A
 * request it cannot read is answered 7F 04 500001.
 */
public class DeviceControlHandler implements ServiceHandler {
    private static final String SUCCESS = "7F04" + HEXUtils.int2Uint32Hex(100000);

    private static final String UNREADABLE = "7F04" + HEXUtils.int2Uint32Hex(500001);

    private final int productType;

    private final String model;

    private final String softVersion;

    private final String serial;

    @Setter
    private volatile int batteryLevel;

    /**
     * Seconds of the watch's clock as the phone last set them.
     */
    @Getter
    private volatile long time = -1;

    /**
     * @param productType product type the watch reports (-1 fails the phone's handshake)
     * @param model device model
     * @param softVersion software version
     * @param serial serial number, reported as UUID
     */
    public DeviceControlHandler(int productType, String model, String softVersion, String serial) {
        this.productType = productType;
        this.model = model;
        this.softVersion = softVersion;
        this.serial = serial;
    }

    @Override
    public int[] commandIds() {
        return new int[] {2, 3, 5, 7, 8, 28};
    }

    @Override
    public void onCommand(StandInWatch watch, int commandId, byte[] payload) {
        Map<String, String> tlvs = new HashMap<>();
        TLVFather tree;
        try {
            tree = TLVUtils.builderTlvList(HEXUtils.byteToHex(payload));
        } catch (TLVException e) {
            watch.send(1, commandId, UNREADABLE);
            return;
        }
        for (TLV tlv : tree.tlvs) {
            tlvs.put(tlv.getTag(), tlv.getValue());
        }
        switch (commandId) {
            case 7:
                watch.send(1, 7, productInfo(tlvs));
                break;
            case 5:
                watch.send(1, 5, setTime(tlvs) ? SUCCESS : UNREADABLE);
                break;
            case 2:
                watch.send(1, 2, serviceIds(watch, tlvs.get("01")));
                break;
            case 3:
                watch.send(1, 3, commandTable(watch, tree));
                break;
            case 8:
                watch.send(1, 8, battery(tlvs));
                break;
            default:
                // 28: the phone's answer to requestBond ends the exchange
                break;
        }
    }

    /**
     * The watch asks the phone to bond.
     */
    public void requestBond(StandInWatch watch) {
        watch.send(1, 28, "010101");
    }

    private String productInfo(Map<String, String> asked) {
        String[] values = {null, HEXUtils.intToHex(productType & 0xFF), HEXUtils.stringToHex(model),
            HEXUtils.stringToHex(softVersion), HEXUtils.stringToHex(serial)};
        StringBuilder answer = new StringBuilder();
        for (int tag = 1; tag < values.length; tag++) {
            if (asked.containsKey(HEXUtils.intToHex(tag))) {
                answer.append(tlv(tag, values[tag]));
            }
        }
        return answer.toString();
    }

    private boolean setTime(Map<String, String> tlvs) {
        String seconds = tlvs.get("01");
        String offset = tlvs.get("02");
        if (seconds == null || seconds.length() != 8 || offset == null || offset.length() != 4) {
            return false;
        }
        time = Long.parseLong(seconds, 16);
        return true;
    }

    private String serviceIds(StandInWatch watch, String asked) {
        StringBuilder ids = new StringBuilder();
        for (byte id : HEXUtils.hexToBytes(asked == null ? "" : asked)) {
            if (watch.getHandler(id & 0xFF) != null) {
                ids.append(HEXUtils.byteToStr(id));
            }
        }
        return tlv(2, ids.toString());
    }

    private String commandTable(StandInWatch watch, TLVFather asked) {
        StringBuilder answer = new StringBuilder();
        for (TLVFather service : asked.tlvfathers) {
            String serviceId = "";
            String commands = "";
            for (TLV tlv : service.tlvs) {
                if ("02".equals(tlv.getTag())) {
                    serviceId = tlv.getValue();
                } else if ("03".equals(tlv.getTag())) {
                    commands = tlv.getValue();
                }
            }
            ServiceHandler handler = serviceId.isEmpty() ? null : watch.getHandler(Integer.parseInt(serviceId, 16));
            StringBuilder known = new StringBuilder();
            for (byte command : HEXUtils.hexToBytes(handler == null ? "" : commands)) {
                for (int id : handler.commandIds()) {
                    if (id == (command & 0xFF)) {
                        known.append(HEXUtils.byteToStr(command));
                    }
                }
            }
            if (known.length() > 0) {
                String child = tlv(2, serviceId) + tlv(3, known.toString());
                answer.append("81").append(HEXUtils.getTotalLengthHex(child.length() / 2)).append(child);
            }
        }
        return answer.toString();
    }

    /**
     * Tag 01 asks the level alone; tag 08 (the older bands) asks a record whose last of 11 bytes
     * is the level, the other bytes unset.
     */
    private String battery(Map<String, String> asked) {
        String level = HEXUtils.intToHex(batteryLevel);
        if (asked.containsKey("08")) {
            return tlv(8, "00000000000000000000" + level);
        }
        return tlv(1, level);
    }

    private static String tlv(int tag, String valueHex) {
        return HEXUtils.intToHex(tag) + HEXUtils.getTotalLengthHex(valueHex.length() / 2) + valueHex;
    }
}
