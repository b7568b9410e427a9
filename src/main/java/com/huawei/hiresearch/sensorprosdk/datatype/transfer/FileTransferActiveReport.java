/*
 * Holds one pushed frame of a file chunk as its index within the chunk and its raw bytes. The
 * setter keeps the caller's array reference rather than a copy.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.transfer;

/**
 * One frame of a service-10 file chunk pushed by the device (command 5).
 */
public class FileTransferActiveReport {
    /**
     * Frame index within the chunk.
     */
    private int index;
    /**
     * Frame data.
     */
    private byte[] value;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }
}
