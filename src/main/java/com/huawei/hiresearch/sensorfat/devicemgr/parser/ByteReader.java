/*
 * Reads one byte, or a two-byte unsigned value, at pos; there are no bounds checks, so the
 * two-byte readers need pos + 1 inside the array.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.parser;

/**
 * 从字节数组中读取整数的工具类。
 */
public class ByteReader {
    public static int readByte(byte[] bytes, int pos) {
        int result = 0;
        // No mask, so the byte is sign-extended: 0xF0 yields -16.
        result = result | bytes[pos];
        return result;
    }

    public static int readShortLittleEndian(byte[] bytes, int pos) {
        int result = 0;
        result = result | (bytes[pos + 1] & 0xff);
        result = result << 8;
        result = result | (bytes[pos] & 0xff);
        return result;
    }

    public static int readShortBigEndian(byte[] bytes, int pos) {
        int result = 0;
        result = result | (bytes[pos + 1] & 0xff);
        // For bytes {0x12, 0x34} this returns 0x1234, while readShortLittleEndian returns 0x3412.
        result = result | ((bytes[pos] & 0xff) << 8);
        return result;
    }
}
