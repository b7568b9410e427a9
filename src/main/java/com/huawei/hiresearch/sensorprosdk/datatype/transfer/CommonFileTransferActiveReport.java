/*
 * Holds one pushed packet of a file chunk: the file it belongs to, its byte offset, its packet
 * index and its raw bytes. The offset is a long, so positions past the int range fit. The byte
 * array is stored as the same reference the caller passes in.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.transfer;

/**
 * One packet of a service-44 file chunk pushed by the device (command 5).
 */
public class CommonFileTransferActiveReport {
    /**
     * Device file id.
     */
    private int fileId;
    /**
     * File offset of the packet.
     */
    private long offset;
    /**
     * Packet index.
     */
    private int index;
    /**
     * Packet data.
     */
    private byte[] value;

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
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
