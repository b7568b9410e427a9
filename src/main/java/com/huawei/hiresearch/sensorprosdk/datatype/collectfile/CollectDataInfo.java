/*
 * Holds one parsed entry of the device's collect file list as a mutable bean. It carries the
 * file's number and name, the raw record header, the time span its data covers, its length and
 * read position, and the full and status flags. A caller compares header against the valid marker
 * before relying on the other fields.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.collectfile;

/**
 * One record of the device's collect file list (collect_file_info.bin). Records whose header
 * is "0C090A5A" are valid.
 */
public class CollectDataInfo {
    /**
     * Collect file number, starting at 1.
     */
    private int fileNumber;
    /**
     * Device file name, e.g. collect_data0.bin.
     */
    private String fileName;
    /**
     * Record header as uppercase hex.
     */
    private String header;
    /**
     * Start time of the data.
     */
    private int startTime;
    /**
     * End time of the data.
     */
    private int endTime;
    /**
     * File length in bytes.
     */
    private int fileLen;
    /**
     * Read position in the file.
     */
    private int readPosition;
    /**
     * Whether the file is full.
     */
    private int isFull;
    /**
     * File status.
     */
    private int fileStatus;

    public int getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(int fileNumber) {
        this.fileNumber = fileNumber;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * The header is kept as a string rather than a number, so the validity check is a string
     * comparison and depends on the hex being uppercase.
     */
    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    /**
     * fileLen and readPosition are both byte counts in the same file. For example, 8192 and 2048
     * leave 6144 bytes past the read position.
     */
    public int getFileLen() {
        return fileLen;
    }

    public void setFileLen(int fileLen) {
        this.fileLen = fileLen;
    }

    public int getReadPosition() {
        return readPosition;
    }

    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
    }

    public int getIsFull() {
        return isFull;
    }

    public void setIsFull(int isFull) {
        this.isFull = isFull;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }
}
