package com.huawei.hiresearch.sensorprosdk.filetransfer;

/**
 * 文件实体属性
 */
public class FileInfo {

    private int id;
    /**
     * Offset and size are ints, so positions past Integer.MAX_VALUE bytes cannot be represented.
     */
    private int offset;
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

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
