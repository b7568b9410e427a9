/*
 * Records how far an interrupted collect-file download got, as a plain mutable bean. It holds the
 * device file's identity and size, how many bytes have arrived, and where the local copy is being
 * written, so a resume can continue from currentOffset.
 */
package com.huawei.hiresearch.sensorprosdk.datatype;

/**
 * Where an interrupted collect-file download stopped, handed to
 * SensorProTransFileCallback.onBreak and taken back by DownloadProvider.resumeCollectFileByFileNumber.
 */
public class BreakPointInfo {
    /**
     * Bytes of the file already received.
     */
    private int currentOffset;
    /**
     * Device file id of the transfer.
     */
    private int fileId;
    /**
     * Total file size in bytes.
     */
    private int fileSize;
    /**
     * Collect file number, starting at 1.
     */
    private int fileNumber;
    /**
     * Device file name.
     */
    private String fileName;
    /**
     * Name of the local file being written.
     */
    private String sinkName;
    /**
     * Directory of the local file being written.
     */
    private String sinkPath;

    /**
     * Together with fileSize, this shows how much is left to transfer. For example, offset 4096 in
     * a 10000-byte file leaves 5904 bytes.
     */
    public int getCurrentOffset() {
        return currentOffset;
    }

    public void setCurrentOffset(int currentOffset) {
        this.currentOffset = currentOffset;
    }

    public int getFileId() {
        return fileId;
    }

    /**
     * fileId identifies the transfer, while fileNumber and fileName identify the collect file. All
     * three are stored as given, with no check that they agree.
     */
    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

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

    public String getSinkName() {
        return sinkName;
    }

    public void setSinkName(String sinkName) {
        this.sinkName = sinkName;
    }

    /**
     * sinkPath and sinkName together name the partly written local file.
     */
    public String getSinkPath() {
        return sinkPath;
    }

    public void setSinkPath(String sinkPath) {
        this.sinkPath = sinkPath;
    }
}
