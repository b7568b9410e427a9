/*
 * Measures text stored in fixed-size byte fields.
 */
package com.huawei.hiresearch.sensorprosdk.utils;

/**
 * Byte array helpers.
 */
public class ByteArrayUtils {
    private ByteArrayUtils() {
    }

    /**
     * Length of a zero-terminated string in a fixed-size field: the index of the first 0 byte, or
     * the array length when there is none.
     */
    public static int getNullTerminatedLength(byte[] bytes) {
        // Example: {0x41, 0x42, 0x00, 0x43} gives 2; an array with no zero gives its full length,
        // and an empty one gives 0.
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == 0) {
                return i;
            }
        }
        return bytes.length;
    }
}
