/*
 * A bean whose two int fields TLVUtils fills through their TLVChild tags 01 and 02. Fields are
 * matched by annotation, not by their order in the class.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.ota;

import com.huawei.hiresearch.sensorprosdk.datatype.TLVChild;

/**
 * OTA parameters answered by the device (service 9, command 2), filled by
 * TLVUtils.setTlvValueList.
 */
public class OtaParameter {
    /**
     * 1: echo every file request of the device before sending its data.
     */
    @TLVChild(dataType = TLVChild.DataType.INT, typeValue = "01")
    private int ackenable;
    /**
     * Size of one OTA unit in bytes, 9 of them for control information.
     */
    @TLVChild(dataType = TLVChild.DataType.INT, typeValue = "02")
    private int otaUnitsize;

    public int getAckenable() {
        return ackenable;
    }

    public void setAckenable(int ackenable) {
        this.ackenable = ackenable;
    }

    /**
     * Nine bytes of each unit carry control information, so each unit holds otaUnitsize - 9 bytes
     * of data; for example, 512 leaves 503.
     */
    public int getOtaUnitsize() {
        return otaUnitsize;
    }

    public void setOtaUnitsize(int otaUnitsize) {
        this.otaUnitsize = otaUnitsize;
    }
}
