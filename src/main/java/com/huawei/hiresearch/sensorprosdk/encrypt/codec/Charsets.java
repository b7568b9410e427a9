/*
 * Holds one shared UTF-8 Charset for the codec's byte and string conversions.
 */
package com.huawei.hiresearch.sensorprosdk.encrypt.codec;

import java.nio.charset.Charset;

/**
 * 用于加密字节转换
 */
public class Charsets {
    public static final Charset utf8 = Charset.forName("UTF-8");
}
