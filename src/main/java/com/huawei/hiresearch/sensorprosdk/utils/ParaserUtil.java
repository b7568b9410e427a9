/*
 * Reads 1-, 2- or 4-byte unsigned values at a given offset by folding the bytes into a long, most
 * significant byte first.
 */
package com.huawei.hiresearch.sensorprosdk.utils;

/**
 * Reads unsigned numbers out of byte arrays. Device file records (collect files, workout
 * details) are little-endian, so that is the default; pass littleEndian false for big-endian
 * protocol fields such as the 7F result code.
 */
public class ParaserUtil {
    private ParaserUtil() {
    }

    /** Same as {@link #byteArrayToInt(int, byte[])}. */
    public static int byte2Int(int offset, byte[] bytes) {
        return byteArrayToInt(offset, bytes);
    }

    /**
     * One unsigned byte.
     */
    public static int byteArrayToInt(int offset, byte[] bytes) {
        // There is no bounds check: an offset past the end throws ArrayIndexOutOfBoundsException.
        return bytes[offset] & 0xFF;
    }

    public static int byteArrayToInt2(int offset, byte[] bytes) {
        return byteArrayToInt2(offset, bytes, true);
    }

    /**
     * Two bytes as an unsigned number.
     */
    public static int byteArrayToInt2(int offset, byte[] bytes, boolean littleEndian) {
        return (int) read(offset, bytes, 2, littleEndian);
    }

    public static int byteArrayToInt4(int offset, byte[] bytes) {
        return byteArrayToInt4(offset, bytes, true);
    }

    /**
     * Four bytes as a number (the int keeps the low 32 bits).
     */
    public static int byteArrayToInt4(int offset, byte[] bytes, boolean littleEndian) {
        // A value of 0x80000000 or more comes back negative as an int; callers that need it
        // unsigned mask with 0xFFFFFFFFL, as EcgDataParser does.
        return (int) read(offset, bytes, 4, littleEndian);
    }

    private static long read(int offset, byte[] bytes, int size, boolean littleEndian) {
        long value = 0;
        for (int i = 0; i < size; i++) {
            // Little-endian walks from the last byte back to offset, big-endian from offset
            // forward, so both feed the most significant byte in first.
            int index = littleEndian ? offset + size - 1 - i : offset + i;
            // Example: {0x34, 0x12} at offset 0 gives 0x1234 little-endian and 0x3412 big-endian.
            value = (value << 8) | (bytes[index] & 0xFF);
        }
        return value;
    }
}
