/*
 * Mutable holder for status values (error code, session and channel ids, MTU, power level, a label
 * and flags), each kept in a private field and set through plain accessors.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype;

public class DeviceStatus {
    /**
     * errorCode, sessionId, channelId and mtu start at -1, powerLevel and flags start at 0, and
     * label starts at null until the matching setter runs.
     */
    private int errorCode = -1;

    private int sessionId = -1;

    private int channelId = -1;

    private int mtu = -1;

    private int powerLevel = 0;

    private String label = null;

    private int flags = 0;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getMtu() {
        return mtu;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public int getPowerLevel() {
        return powerLevel;
    }

    public void setPowerLevel(int powerLevel) {
        this.powerLevel = powerLevel;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
