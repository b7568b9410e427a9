package com.huawei.hiresearch.sensorprosdk.filetransfer;

/**
 * 文件实体属性
 */
public class FileInfo {

    private int id;
    /**
     * The file id and size are ints, so sizes past Integer.MAX_VALUE bytes cannot be represented.
     */
    private int fileId;
    private int size;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
