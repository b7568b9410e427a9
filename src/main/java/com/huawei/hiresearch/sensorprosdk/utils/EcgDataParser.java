/*
 * Turns one raw ECG frame into an EcgData holding the timestamp and the signed sample values.
 */
package com.huawei.hiresearch.sensorprosdk.utils;

import com.huawei.hiresearch.sensorprosdk.datatype.ecg.EcgData;

/**
 * Parses the 957-byte ECG frames of a scene collect (service 10 command 9): [0A][09] | time u32 |
 * lead u8 (not kept) | 475 samples s16, numbers little-endian like the device's other data records.
 */
public class EcgDataParser {
    private EcgDataParser() {
    }

    /**
     * @param frame 957-byte frame
     * @return the ECG data
     */
    public static EcgData parse(byte[] frame) {
        EcgData ecgData = new EcgData();
        // The 4-byte time at offset 2 is masked into a long so values of 2^31 and above stay
        // positive.
        ecgData.setTimeStamp(ParaserUtil.byteArrayToInt4(2, frame) & 0xFFFFFFFFL);
        // Samples start after 2 header bytes, 4 time bytes and 1 lead byte: (957 - 7) / 2 = 475.
        int[] samples = new int[(frame.length - 7) / 2];
        for (int i = 0; i < samples.length; i++) {
            // The cast to short turns each unsigned 16-bit read into a signed value, e.g. 0xFFFF
            // becomes -1.
            samples[i] = (short) ParaserUtil.byteArrayToInt2(7 + 2 * i, frame);
        }
        ecgData.setEcgData(samples);
        return ecgData;
    }
}
