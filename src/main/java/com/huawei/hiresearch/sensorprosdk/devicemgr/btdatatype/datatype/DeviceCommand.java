package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype;

import static com.huawei.hiresearch.sensorprosdk.utils.ResultUtils.commonFunc;

import java.util.Arrays;

/**
 * Defaults before any setter runs: timeoutMs -1, priority 1, serviceId 0, commandId 0,
 * dataLength and length 0, both booleans false, and deviceIdentify and payload null.
 */
public class DeviceCommand {

    private String deviceIdentify;
    private int dataLength;
    private byte[] payload;
    private int length;
    private boolean ackRequired;
    private int timeoutMs = -1;
    private boolean retryFlag;


    private int priority = 1;
    private int serviceId = 0;
    private int commandId = 0;

    public void setDeviceIdentify(String deviceIdentify) {
        this.deviceIdentify = commonFunc(deviceIdentify);
    }

    public String getDeviceIdentify() {
        return commonFunc(this.deviceIdentify);
    }

    public void setDataLength(int dataLength) {
        this.dataLength = commonFunc(dataLength);
    }

    public int getDataLength() {
        return commonFunc(this.dataLength);
    }

    /**
     * A null argument is ignored and the earlier payload is kept. Otherwise the caller's array is
     * not handed on directly; Arrays.copyOf makes a copy first.
     */
    public void setPayload(byte[] payload) {
        if (payload != null) {
            this.payload = commonFunc(Arrays.copyOf(payload, payload.length));
        }
    }

    /**
     * Returns null until a non-null payload has been set. Otherwise the stored bytes are copied
     * with Arrays.copyOf before being passed on.
     */
    public byte[] getPayload() {
        if (this.payload != null) {
            return commonFunc(Arrays.copyOf(this.payload, this.payload.length));
        }
        return null;
    }

    public void setLength(int length) {
        this.length = commonFunc(length);
    }

    public int getLength() {
        return commonFunc(this.length);
    }

    public void setAckRequired(boolean ackRequired) {
        this.ackRequired = commonFunc(ackRequired);
    }

    public boolean isAckRequired() {
        return commonFunc(this.ackRequired);
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = commonFunc(timeoutMs);
    }

    public int getTimeoutMs() {
        return commonFunc(this.timeoutMs);
    }

    public void setRetryFlag(boolean retryFlag) {
        this.retryFlag = commonFunc(retryFlag);
    }

    public boolean isRetryFlag() {
        return commonFunc(this.retryFlag);
    }

    public void setPriority(int priority) {
        this.priority = commonFunc(priority);
    }

    public int getPriority() {
        return commonFunc(this.priority);
    }

    public void setServiceId(int serviceId) {
        this.serviceId = commonFunc(serviceId);
    }

    public int getServiceId() {
        return commonFunc(this.serviceId);
    }

    public void setCommandId(int commandId) {
        this.commandId = commonFunc(commandId);
    }

    public int getCommandId() {
        return commonFunc(this.commandId);
    }

}
