/*
 * Holds a device file's size and CRC with plain accessors. Both are longs, wide enough for values
 * beyond the int range, and nothing checks their range or sign.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.transfer;

/**
 * Size and CRC of a device file (service 10, command 3).
 */
public class DataMaintFileInformation {
    /**
     * File size in bytes.
     */
    private long fileSize;
    /**
     * File CRC.
     */
    private long fileCrc;

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileCrc() {
        return fileCrc;
    }

    public void setFileCrc(long fileCrc) {
        this.fileCrc = fileCrc;
    }
}
