/*
 * Decides success or failure of a reply from its third byte alone and wraps the outcome as a
 * Result.
 */
package com.huawei.hiresearch.sensorprosdk.utils;

import com.huawei.hiresearch.sensorprosdk.callback.Result;

/**
 * Reads the result code of a device packet [serviceId][commandId][payload]. An error reply is
 * [svc][cmd] 7F 04 [code, 4 bytes big-endian]; anything else counts as success, 100000. Only the
 * bytes are looked at, the body is not TLV-parsed.
 */
public class PacketParser {
    private PacketParser() {
    }

    /**
     * Result code of a packet: the 7F code, else 100000.
     *
     * @param data packet
     * @return result code
     */
    public static int parseResultCode(byte[] data) {
        // Null, shorter than the 8 bytes an error reply needs, or no 7F marker at index 2: all of
        // these count as success.
        if (data == null || data.length < 8 || data[2] != 0x7F) {
            return 100000;
        }
        // Offset 4 skips [svc][cmd] 7F 04; the bytes 00 01 86 A1 read big-endian give 100001.
        return ParaserUtil.byteArrayToInt4(4, data, false);
    }

    /**
     * The packet's result: its code, with the packet as data on success and null otherwise.
     *
     * @param data packet
     * @return result
     */
    public static Result<byte[]> parseResult(byte[] data) {
        int code = parseResultCode(data);
        // Data is non-null only when the code is 100000, so callers test the code before using the
        // packet.
        return new Result<>(code, code == 100000 ? data : null);
    }
}
