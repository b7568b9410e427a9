/*
 * Turns handshake steps into byte payloads and checks the replies. Builders assemble TLVs as hex
 * strings, and command() puts the service and command bytes in front before converting to bytes.
 * Parsers strip those two bytes, parse the rest with TLVUtils and read tags. isCommandReply is the
 * shared gate: the right service and command bytes and result code 100000. The (1,3) reply also
 * fills a static command table shared by isV2Protocol and isCommandMatch, so match results depend
 * on the last table read.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.core;

import android.content.Context;
import android.text.format.DateFormat;

import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.ResponseData;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.table.IdTable;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;
import com.huawei.hiresearch.sensorprosdk.utils.PacketParser;
import com.huawei.hiresearch.sensorprosdk.utils.TLVUtils;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVFather;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and reads the handshake commands of service 1 (and the notification query of service
 * 2). Commands come back as ResponseData with their service id, command id and
 * the payload [svc][cmd][TLVs], ready for BtConnectionManager.sendDeviceData. The TLVs:
 * <ul>
 * <li>(1,7) product type: SDK 01 00 02 00 03 00 04 00 05 01 [bt type]; device 01 type (signed),
 * 02 device model, 03 software version, 04 UUID (strings as UTF-8).</li>
 * <li>(1,5) time: 01 04 [seconds, u32] 02 02 [UTC offset in minutes, s16], with context also
 * 03 01 [1 = 24-hour clock]; device any reply without an error code.</li>
 * <li>(1,2) service ids: SDK 01 n [ids the SDK knows, one byte each]; device 02 n [ids it
 * supports].</li>
 * <li>(1,3) command ids: SDK and device one parent 81 per service holding 02 01 [service id]
 * 03 n [command ids]; the device lists the commands it supports.</li>
 * <li>(1,18) activity types, (2,5) notification types: SDK 01 00; device any reply without an
 * error code.</li>
 * </ul>
 * An error reply carries 7F 04 [code]; any code but 100000 fails the step.
 */
public class CommandFactory {
    private static final String TAG = "CommandFactory";

    /**
     * Service id to command ids, from the last (1,3) reply.
     */
    private static final Map<Integer, List<Integer>> commandTable = new HashMap<>();

    private CommandFactory() {
    }

    public static ResponseData createProductTypeCommand(int btType) {
        // The bt type becomes the value of tag 05, whose length byte 01 expects it to fit in one
        // byte.
        return command(1, 7, "01000200030004000501" + HEXUtils.intToHex(btType));
    }

    public static ResponseData createTimeCommand() {
        return command(1, 5, timeTlvs());
    }

    /**
     * The time command with the phone's 12/24-hour setting.
     */
    public static ResponseData createTimeCommandWithContext(Context context) {
        // Tag 03 follows tags 01 and 02: value 01 for a 24-hour phone clock, 00 otherwise.
        return command(1, 5, timeTlvs() + "0301" + (DateFormat.is24HourFormat(context) ? "01" : "00"));
    }

    public static ResponseData createServiceIdCommand(Context context) {
        // The list covers every id IdTable.getAllIds gives, preceded by its count.
        return command(1, 2, "01" + idList(IdTable.getAllIds()));
    }

    /**
     * Service ids of a (1,2) reply, or null if it is an error or holds none.
     */
    public static List<Integer> parseServiceIdList(Context context, byte[] data) {
        // The first tag 02 wins, and its ids are read as unsigned bytes, e.g. hex 0A 17 gives 10
        // and 23.
        for (TLV tlv : payloadTlvs(data).tlvs) {
            if ("02".equals(tlv.getTag())) {
                List<Integer> ids = new ArrayList<>();
                for (byte id : HEXUtils.hexToBytes(tlv.getValue())) {
                    ids.add(id & 0xFF);
                }
                return ids;
            }
        }
        return null;
    }

    /**
     * Asks the command ids of the given services that IdTable lists; null if it lists none.
     */
    public static ResponseData createCommandIdCommand(Context context, List<Integer> serviceIds) {
        StringBuilder tlvs = new StringBuilder();
        for (Integer serviceId : serviceIds) {
            // Services without a command list in IdTable are skipped.
            List<Integer> commandIds = IdTable.getIdsByType().get(serviceId);
            if (commandIds != null) {
                String child = "0201" + HEXUtils.intToHex(serviceId) + "03" + idList(commandIds);
                // Each service becomes a parent tag 81 whose length counts the child's bytes, its
                // hex characters divided by two; e.g. a 14-character child is 7 bytes.
                tlvs.append("81").append(HEXUtils.getTotalLengthHex(child.length() / 2)).append(child);
            }
        }
        // Gives null rather than an empty command, so callers must check before sending.
        return tlvs.length() == 0 ? null : command(1, 3, tlvs.toString());
    }

    public static ResponseData createActivityTypeCommand() {
        return command(1, 18, "0100");
    }

    public static ResponseData createNotificationTypeCommand() {
        return command(2, 5, "0100");
    }

    /**
     * Whether a handshake reply failed: it carries an error code other than 100000.
     */
    public static boolean isSendTimeout(Context context, int category, byte[] data) {
        // The result code alone decides: 100000 means success, any other value means failure.
        return PacketParser.parseResultCode(data) != 100000;
    }

    /**
     * Reads a (1,7) reply into {type, device_model, soft_version, UUID}; keys of absent items are
     * left out.
     */
    public static JSONObject parseVersionResponse(Context context, byte[] data) {
        JSONObject object = new JSONObject();
        try {
            for (TLV tlv : payloadTlvs(data).tlvs) {
                switch (tlv.getTag()) {
                    case "01":
                        // The type bytes are read as a signed big-endian number, so a single byte
                        // FF gives -1.
                        object.put("type", new BigInteger(HEXUtils.hexToBytes(tlv.getValue())).intValue());
                        break;
                    case "02":
                        object.put("device_model", HEXUtils.hexToString(tlv.getValue()));
                        break;
                    case "03":
                        object.put("soft_version", HEXUtils.hexToString(tlv.getValue()));
                        break;
                    case "04":
                        object.put("UUID", HEXUtils.hexToString(tlv.getValue()));
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException | NumberFormatException e) {
            LogUtils.warn(TAG, "parse version error: " + e.getMessage());
        }
        return object;
    }

    /**
     * Whether a reply to the time command of a category 0 device succeeded.
     */
    public static boolean isTimeSetSuccess(Context context, byte[] data) {
        return isCommandReply(1, 5, data);
    }

    /**
     * Whether a reply to the time command succeeded.
     */
    public static boolean isTimeSetSuccessV2(Context context, byte[] data) {
        return isCommandReply(1, 5, data);
    }

    /**
     * Whether a (1,3) reply is a command table (at least one service entry); the table is kept
     * for isCommandMatch.
     */
    public static boolean isV2Protocol(Context context, byte[] data) {
        // A valid (1,3) reply replaces the stored table even when it holds no entries and this
        // returns false.
        return isCommandReply(1, 3, data) && !readCommandTable(data).isEmpty();
    }

    /**
     * Whether the device supports the command, by the last (1,3) reply (data itself when it is
     * one).
     */
    public static boolean isCommandMatch(int serviceId, int commandId, byte[] data) {
        // A (1,3) reply passed here refreshes the table first; any other data only queries the
        // stored table.
        if (isCommandReply(1, 3, data)) {
            readCommandTable(data);
        }
        synchronized (commandTable) {
            List<Integer> commandIds = commandTable.get(serviceId);
            return commandIds != null && commandIds.contains(commandId);
        }
    }

    public static boolean isActivityTypeSupported(byte[] data) {
        return isCommandReply(1, 18, data);
    }

    public static boolean isNotificationTypeSupported(byte[] data) {
        return isCommandReply(2, 5, data);
    }

    private static ResponseData command(int serviceId, int commandId, String tlvs) {
        // The service and command ids lead the payload, e.g. (1, 18, "0100") gives the bytes 01 12
        // 01 00.
        byte[] payload = HEXUtils.hexToBytes(HEXUtils.intToHex(serviceId) + HEXUtils.intToHex(commandId) + tlvs);
        ResponseData command = new ResponseData();
        command.setServiceId(serviceId);
        command.setCommandId(commandId);
        command.setPayload(payload);
        // The data length counts the two id bytes as well as the TLVs.
        command.setDataLength(payload.length);
        return command;
    }

    private static String timeTlvs() {
        long now = System.currentTimeMillis();
        // getOffset at this instant includes daylight saving; dividing milliseconds by 60000 gives
        // minutes, e.g. 28800000 ms gives 480.
        int offsetMinutes = TimeZone.getDefault().getOffset(now) / 60000;
        return "0104" + HEXUtils.int2Uint32Hex(now / 1000) + "0202" + HEXUtils.int2Uint16Hex(offsetMinutes);
    }

    private static String idList(List<Integer> ids) {
        // The count comes first, then one hex entry per id.
        StringBuilder sb = new StringBuilder(HEXUtils.getTotalLengthHex(ids.size()));
        for (Integer id : ids) {
            sb.append(HEXUtils.intToHex(id));
        }
        return sb.toString();
    }

    private static boolean isCommandReply(int serviceId, int commandId, byte[] data) {
        // Null or short data is rejected before any index is read; the result code is checked
        // last.
        return data != null && data.length >= 2 && data[0] == serviceId && data[1] == commandId
                && PacketParser.parseResultCode(data) == 100000;
    }

    /**
     * TLVs after [svc][cmd]; empty when they do not parse.
     */
    private static TLVFather payloadTlvs(byte[] data) {
        try {
            // substring(4) drops the two hex-encoded id bytes; shorter data throws and yields an
            // empty TLVFather.
            return TLVUtils.builderTlvList(HEXUtils.byteToHex(data).substring(4));
        } catch (TLVException | StringIndexOutOfBoundsException e) {
            LogUtils.warn(TAG, "parse tlv error: " + e.getMessage());
            return new TLVFather();
        }
    }

    private static Map<Integer, List<Integer>> readCommandTable(byte[] data) {
        synchronized (commandTable) {
            // Cleared before filling, so a reply without parent tags leaves the table empty.
            commandTable.clear();
            for (TLVFather service : payloadTlvs(data).tlvfathers) {
                // An entry without tag 02 is stored under -1.
                int serviceId = -1;
                List<Integer> commandIds = new ArrayList<>();
                for (TLV tlv : service.tlvs) {
                    if ("02".equals(tlv.getTag())) {
                        // The service id is parsed as base 16, e.g. "17" gives 23.
                        serviceId = Integer.parseInt(tlv.getValue(), 16);
                    } else if ("03".equals(tlv.getTag())) {
                        for (byte id : HEXUtils.hexToBytes(tlv.getValue())) {
                            commandIds.add(id & 0xFF);
                        }
                    }
                }
                commandTable.put(serviceId, commandIds);
            }
            // Returns a copy so callers can read it outside the lock.
            return new HashMap<>(commandTable);
        }
    }
}
