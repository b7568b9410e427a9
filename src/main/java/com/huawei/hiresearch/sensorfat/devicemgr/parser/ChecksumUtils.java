/*
 * Static CRC helper. Neither class can be instantiated, so callers use Calculator.calculate
 * directly.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.parser;

/**
 * 分包校验工具
 */
public class ChecksumUtils {
    private ChecksumUtils() {
    }

    /**
     * CRC-16/MODBUS 校验(初值0xFFFF，反序多项式0xA001)
     */
    public static class Calculator {
        private Calculator() {
        }

        /**
         * 计算前len个字节的校验值
         *
         * @param data 数据
         * @param len  参与计算的字节数
         * @return 16位校验值
         */
        public static int calculate(byte[] data, int len) {
            int crc = 0xFFFF;
            // With len 0 the result is 0xFFFF unchanged. A len above data.length throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < len; i++) {
                crc ^= data[i] & 0xFF;
                for (int j = 0; j < 8; j++) {
                    // The unsigned shift keeps crc within 16 bits, so the result always lies
                    // between 0 and 0xFFFF.
                    crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
                }
            }
            return crc;
        }
    }
}
