/*
 * Converts strings to UTF-8 bytes and back. A null string becomes an empty array, while a null
 * array becomes a null string, so the two directions treat null differently.
 */
package com.huawei.hiresearch.sensorprosdk.encrypt.codec;

import java.nio.charset.Charset;

/**
 * 用于加密字节转换
 */
public class Utf8Converter {
    private static byte[] toBytes(String text, Charset charset) {
        return text == null ? new byte[0] : text.getBytes(charset);
    }

    public static byte[] toUtf8Bytes(String text) {
        return  toBytes(text, Charsets.utf8);
    }

    private static String toText(byte[] data, Charset charset) {
        return data == null ? null : new String(data, charset);
    }

    public static String toUtf8String(byte[] data) {
        return toText(data, Charsets.utf8);
    }
}
