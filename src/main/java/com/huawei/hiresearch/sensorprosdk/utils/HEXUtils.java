/*
 * Converts between bytes, strings, numbers and hex text, and builds the variable-length length
 * field that TLVUtils.tlvLength reads back.
 */
package com.huawei.hiresearch.sensorprosdk.utils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Hex text helpers for the TLV command strings: uppercase digits, no separators, big-endian
 * numbers.
 */
public class HEXUtils {
    private HEXUtils() {
    }

    /**
     * Bytes as uppercase hex, e.g. {0x0C, 0x09} gives "0C09"; null gives "".
     */
    public static String byteToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(byteToStr(b));
        }
        return sb.toString();
    }

    /**
     * One byte as two uppercase hex digits.
     */
    public static String byteToStr(byte b) {
        // Masking with 0xFF gives 0 to 255, so a negative byte such as -1 prints as FF, not
        // FFFFFFFF.
        return String.format(Locale.US, "%02X", b & 0xFF);
    }

    /**
     * Hex text to bytes; null or "" gives an empty array.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // Two characters per byte; an odd trailing character is dropped by the integer division,
        // and "" gives a zero-length array.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // A pair like "FF" parses to 255 and wraps to -1 in the byte cast; a non-hex character
            // makes parseInt throw NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Hex text of UTF-8 bytes back to the string.
     */
    public static String hexToString(String hex) {
        return new String(hexToBytes(hex), StandardCharsets.UTF_8);
    }

    /**
     * A string's UTF-8 bytes as hex text.
     */
    public static String stringToHex(String str) {
        return byteToHex(str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Shortest even-length uppercase hex of a value: 1 gives "01", 0x2C "2C", 0x830 "0830".
     */
    public static String intToHex(int value) {
        String hex = Integer.toHexString(value).toUpperCase(Locale.US);
        // A leading zero is added only for an odd digit count; negative values already give 8
        // digits.
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }

    /**
     * Value as 4 hex digits (2 bytes, big-endian).
     */
    public static String int2Uint16Hex(int value) {
        // Only the low 16 bits are kept, so 0x12345 prints as 2345.
        return String.format(Locale.US, "%04X", value & 0xFFFF);
    }

    /**
     * Value as 8 hex digits (4 bytes, big-endian).
     */
    public static String int2Uint32Hex(long value) {
        return String.format(Locale.US, "%08X", value & 0xFFFFFFFFL);
    }

    /**
     * TLV length field: 7 bits per byte, most significant group first, bit 0x80 set on every byte
     * but the last. Below 128 it is one byte ("01"); 200 gives "8148". TLVUtils reads it back.
     */
    public static String getTotalLengthHex(int length) {
        // The last byte is the low 7 bits with the continuation bit clear; a length of 0 gives
        // "00".
        StringBuilder sb = new StringBuilder(byteToStr((byte) (length & 0x7F)));
        // Each further 7-bit group is put in front with 0x80 set. For 200: the low group 0x48
        // gives "48", then rest 1 puts "81" in front, giving "8148".
        for (int rest = length >>> 7; rest > 0; rest >>>= 7) {
            sb.insert(0, byteToStr((byte) ((rest & 0x7F) | 0x80)));
        }
        return sb.toString();
    }
}
