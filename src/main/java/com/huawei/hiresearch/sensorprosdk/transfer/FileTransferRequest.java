/*
 * Describes one file transfer: a data type, an optional time range, an optional list of wanted
 * file names and output settings. Setting the type also picks a trio of consecutive command ids
 * (file, data, end) used for that type's transfer. TransFileService reads the type value to single
 * out sleep transfers and uses the name list to filter the device's files.
 */
package com.huawei.hiresearch.sensorprosdk.transfer;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据传输请求参数，用于传递数据类型，数据时间范围等配置信息。
 *
 */
public class FileTransferRequest {

    private FileType fileType;

    private int fileId;

    private int dataId;

    private int endId;

    private int startTime;

    private int endTime;

    /**
     * An empty list means no filter: TransFileService.handleFileList then accepts every non-empty
     * name the device returns.
     */
    private List<String> fileNames = new ArrayList<String>();

    /**
     * No setter is shown, so this stays 1.
     */
    private int retryLimit = 1;

    private boolean writeToFile = false;

    private String outputPath;

    /**
     * 无时间参数构造
     *
     * @param fileType 请求的数据类型
     */
    public FileTransferRequest(FileType fileType) {
        setFileType(fileType);
    }

    /**
     * 带时间参数构造
     *
     * @param fileType  请求的数据类型
     * @param startTime 数据起始时间
     * @param endTime   数据终止时间
     */
    public FileTransferRequest(FileType fileType, int startTime, int endTime) {
        setFileType(fileType);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Each listed type gets three consecutive ids, for example SLEEPFILE gives 0x03, 0x04, 0x05.
     * LOG has no case and keeps 0 for all three. The type must be non-null, since switching on a
     * null enum throws NullPointerException.
     */
    private void setFileType(FileType fileType) {
        this.fileType = fileType;
        switch (fileType) {
            case SLEEPFILE:
                this.fileId = 0x03;
                this.dataId = 0x04;
                this.endId = 0x05;
                break;
            case RRIFILE:
                this.fileId = 0x3D;
                this.dataId = 0x3E;
                this.endId = 0x3F;
                break;
            case OLD_RRIFILE:
                this.fileId = 0x0F;
                this.dataId = 0x10;
                this.endId = 0x11;
                break;
            case OSARaw:
                this.fileId = 0x15;
                this.dataId = 0x16;
                this.endId = 0x17;
                break;
            case HRFILE:
                this.fileId = 0x18;
                this.dataId = 0x19;
                this.endId = 0x1A;
                break;
            case WEAR:
                this.fileId = 0x21;
                this.dataId = 0x22;
                this.endId = 0x23;
                break;
            case INTENSITY:
                this.fileId = 0x24;
                this.dataId = 0x25;
                this.endId = 0x26;
                break;
            case SEDENTARY:
                this.fileId = 0x43;
                this.dataId = 0x44;
                this.endId = 0x45;
                break;
            default:
                break;
        }
    }

    /**
     * LOG requests, whose value is 0, are always written to files. Other types report the flag,
     * which starts false.
     */
    public boolean isWriteToFile() {
        return fileType.value == 0 ? true : writeToFile;
    }

    public List<String> getFileNames() {
        return fileNames;
    }

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }

    /**
     * Returns the enum's own value, which is separate from the three ids above; for example
     * RRIFILE is 38 here but uses ids 0x3D to 0x3F.
     */
    public int getTypeValue() {
        return fileType.value;
    }

    public int getFileId() {
        return fileId;
    }

    public int getDataId() {
        return dataId;
    }

    public int getEndId() {
        return endId;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    /**
     * Values need not match declaration order, and OLD_RRIFILE (3) and RRIFILE (38) are separate
     * types with separate id trios.
     */
    public enum FileType {
        LOG(0),
        SLEEPFILE(1),
        RRIFILE(38),
        OLD_RRIFILE(3),
        OSARaw(9),
        HRFILE(10),
        WEAR(33),
        INTENSITY(34),
        SEDENTARY(52),

        ;

        private final int value;

        FileType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
