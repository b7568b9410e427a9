/*
 * Converts between ints, shorts, bytes and hex strings for building command frames. intToHexByte
 * produces two-character pieces, and intToHex and intToHexOrdered join two of them into
 * four-character 16-bit strings. hexToBytes and bytesToHex move between hex text and byte arrays.
 * bytesToHex produces upper case, while the int helpers produce lower case.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.parser;

import java.util.Locale;

/** 16进制转换辅助类 */
public class HexUtils {

    /**
     * Values 0 to 255 give two lower-case digits, e.g. 10 gives "0a". Larger values keep every
     * digit, padded to even length (0x123 gives "0123"). Negatives keep the last two digits of
     * their two's-complement form, so -1 gives "ff".
     */
    public static String intToHexByte(int value) {
        String hex;
        if (value >= 0) {
            if (16 <= value) {
                // int 转 16进制 字符串
                hex = Integer.toHexString(value);
                if (hex.length() % 2 != 0) {
                    hex = "0" + hex;
                }
            } else {
                hex = "0" + Integer.toHexString(value);
            }
        } else {
            // 负数
            String fullHex = Integer.toHexString(value);
            hex = fullHex.substring(fullHex.length() - 2, fullHex.length());
        }
        return hex;
    }

    /**
     * int16 转 16进制
     *
     * @param value 十进制
     * @return 16进制
     */
    public static String intToHex(int value) {
        // Only the low 16 bits survive the masks: 0x11234 gives "1234".
        String high = intToHexByte((value >> 8) & 0xff);
        String low = intToHexByte(value & 0xff);
        return high + low;
    }

    /**
     * int16 转 16进制 指定字节顺序
     *
     * @param value 十进制
     * @param littleEndian true : 低字节开始，false 高字节开始
     * @return 16进制
     */
    public static String intToHexOrdered(int value, boolean littleEndian) {
        String pack = null;
        String high = intToHexByte((value >> 8) & 0xff);
        String low = intToHexByte(value & 0xff);
        // Little-endian swaps the halves: 0x1234 gives "3412".
        if (littleEndian) pack = low + high;
        else pack = high + low;
        return pack;
    }

    /**
     * 16进制 转换为 byte[]
     *
     * @param values 16进制 “A302”
     * @return 指定字节数组
     */
    public static byte[] hexToBytes(String values) {
        if (values == null) {
            return null;
        }
        // 去空格
        values = values.replace(" ", "");
        // Two digits per byte after removing spaces: "A3 02" gives {0xA3, 0x02}. An odd trailing
        // digit is dropped, and a non-hex digit makes parseInt throw NumberFormatException.
        byte[] buffer = new byte[values.length() / 2];
        for (int i = 0; i < buffer.length; i++) {
            String byteHex =
                    values.substring(i * 2, i * 2 + 1) + values.substring(i * 2 + 1, i * 2 + 1 + 1);
            // The cast keeps the low 8 bits, so "FF" becomes -1.
            buffer[i] = (byte) Integer.parseInt(byteHex, 16);
        }
        return buffer;
    }

    /**
     * 字节数组转换为16进制表示的字符串
     *
     * @param bytes 字节数组
     * @return 转换后的结果
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return null;
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append("0" + hex);
            } else {
                sb.append(hex);
            }
        }
        return sb.toString().toUpperCase(Locale.US).trim();
    }

    /**
     * 字节转换为16进制
     *
     * @param value 字节
     * @return 转换后的结果
     */
    public static String byteToHex(byte value) {
        StringBuilder sb = new StringBuilder("");
        String hex = Integer.toHexString(value & 0xFF);
        if (hex.length() == 1) {
            sb.append("0" + hex);
        } else {
            sb.append(hex);
        }

        return sb.toString().toUpperCase(Locale.US).trim();
    }

    /**
     * Example: 0x1234 gives {0x34, 0x12} little-endian and {0x12, 0x34} otherwise.
     */
    public static byte[] shortToBytes(short value, boolean littleEndian) {
        byte[] buffer = new byte[2];
        if (littleEndian) {
            buffer[0] = (byte) value;
            buffer[1] = (byte) ((value >> 8) & 0xff);
        } else {
            buffer[0] = (byte) ((value >> 8) & 0xff);
            buffer[1] = (byte) value;
        }
        return buffer;
    }
}
