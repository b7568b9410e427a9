/*
 * Mutable holder for four int bind values, each read and written only through its own getter and
 * setter; all four start at 0 because no initializer or constructor sets them.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype;

public class BindStatus {

    private int bindStatus;
    private int bindStatusInfo;
    private int bindFlag;
    private int bindResult;

    public BindStatus(){
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public int getBindStatusInfo() {
        return bindStatusInfo;
    }

    public void setBindStatusInfo(int bindStatusInfo) {
        this.bindStatusInfo = bindStatusInfo;
    }

    /**
     * Renders only bindStatus and bindStatusInfo; bindFlag and bindResult do not appear in the
     * text.
     */
    @Override
    public String toString() {
        return "[BT_bind_status = " + this.bindStatus +
                ", BT_bind_status_info" + this.bindStatusInfo +
                "]";
    }

    public int getBindFlag() {
        return bindFlag;
    }

    public void setBindFlag(int bindFlag) {
        this.bindFlag = bindFlag;
    }

    public void setBindResult(int bindResult) {
        this.bindResult = bindResult;
    }

    public int getBindResult() {
        return bindResult;
    }
}
