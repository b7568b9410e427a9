/*
 * Dumps raw byte input as hex text into a timestamped debug file; nothing is written unless
 * FileRecordUtils recording is on.
 */
package com.huawei.hiresearch.sensorprosdk.sleep.utils;

import com.huawei.hiresearch.sensorprosdk.utils.FileRecordUtils;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;

/**
 * Debug dumps of raw data.
 */
public class RawDataDumpUtils {
    private RawDataDumpUtils() {
    }

    /**
     * Saves the bytes as hex text through FileRecordUtils (only while recording is on).
     *
     * @param data bytes
     * @param name file name prefix
     */
    public static void saveByteInputToSdFile(byte[] data, String name) {
        // A null array becomes an empty string in byteToHex, so an empty line is written instead
        // of failing.
        FileRecordUtils.saveToSdFile(HEXUtils.byteToHex(data), name);
    }
}
