/*
 * Global mutable mode flag; measure skips its huid check unless "normal".
 */
package com.huawei.hiresearch.sensorfat.legacy.crypto;

public class DataMode {
    public static String mode = "normal";
}
