/*
 * Holds one file-apply record for the OTA model: a file offset, a length and a bitmap byte array,
 * read and written through plain accessors with no checks; the bitmap array is stored and returned
 * as the same reference.
 */
package com.huawei.hiresearch.sensorprosdk.core.ota.model;

import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;

public class FileApplyInfo {
    /**
     *  文件偏移地址
     */
    private int fileOffset;

    /**
     *  文件长度
     */
    private int fileLength;

    /**
     *  文件申请bitmap
     */
    private byte[] fileApplyBitmap;

    public int getFileOffset() {
        return fileOffset;
    }

    public void setFileOffset(int fileOffset) {
        this.fileOffset = fileOffset;
    }

    public int getFileLength() {
        return fileLength;
    }

    public void setFileLength(int fileLength) {
        this.fileLength = fileLength;
    }

    public byte[] getFileApplyBitmap() {
        return fileApplyBitmap;
    }

    public void setFileApplyBitmap(byte[] fileApplyBitmap) {
        this.fileApplyBitmap = fileApplyBitmap;
    }

    @Override
    public String toString() {
        // Renders the bitmap as hex through HEXUtils, next to the two int fields.
        return "fileOffset=" + fileOffset + ",fileLength=" + getFileLength()
                + ",fileApplyBitmap="+ HEXUtils.byteToHex(fileApplyBitmap);
    }
}
