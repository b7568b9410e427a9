package com.huawei.hiresearch.sensorprosdk.utils;

/**
 * Pass-through used by the bean accessors.
 */
public class ResultUtils {
    private ResultUtils() {
    }

    /**
     * Returns the value unchanged.
     */
    public static <T> T commonFunc(T value) {
        return value;
    }
}
