/*
 * Checked exception for hex text that cannot be read as a TLV list.
 */
package com.huawei.hiresearch.sensorprosdk.utils.tlv;

/**
 * Thrown when hex text is not a well-formed TLV list.
 */
public class TLVException extends Exception {
    public TLVException(String message) {
        super(message);
    }
}
