/*
 * A mutable holder for the single code reported when a collect-file download ends. It is 0 until
 * set.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.files;

/**
 * Result of a collect-file download.
 */
public class FinishCode {
    /**
     * Finish code reported by the device.
     */
    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
