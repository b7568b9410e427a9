/*
 * Bundles a device identifier, a payload with two separate length fields, and delivery options
 * such as acknowledgement, timeout, retry, priority, service id and command id. The payload is the
 * only field copied on the way in and on the way out.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype;

import java.util.Arrays;

/**
 * A command sent to the watch, with its link settings. Defaults before any setter runs: timeoutMs
 * -1, priority 1, serviceId 0, commandId 0, dataLength and length 0, both booleans false, and
 * deviceIdentify and payload null.
 */
public class ResponseData {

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
        this.deviceIdentify = deviceIdentify;
    }

    public String getDeviceIdentify() {
        return this.deviceIdentify;
    }

    /**
     * dataLength is stored as given; it is neither checked against the payload length nor updated
     * from it.
     */
    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public int getDataLength() {
        return this.dataLength;
    }

    /**
     * Stores a copy, so later changes to the caller's array do not reach this object. A null
     * argument is ignored and leaves any earlier payload in place.
     */
    public void setPayload(byte[] payload) {
        if (payload != null) {
            this.payload = Arrays.copyOf(payload, payload.length);
        }
    }

    /**
     * Hands out a fresh copy on every call, so callers cannot alter the stored bytes; returns null
     * while no non-null payload has been set.
     */
    public byte[] getPayload() {
        if (this.payload != null) {
            return Arrays.copyOf(this.payload, this.payload.length);
        }
        return null;
    }

    /**
     * length is independent of dataLength and of the payload, and nothing in this class keeps the
     * three consistent.
     */
    public void setLength(int length) {
        this.length = length;
    }

    public int getLength() {
        return this.length;
    }

    public void setAckRequired(boolean ackRequired) {
        this.ackRequired = ackRequired;
    }

    public boolean isAckRequired() {
        return this.ackRequired;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public int getTimeoutMs() {
        return this.timeoutMs;
    }

    public void setRetryFlag(boolean retryFlag) {
        this.retryFlag = retryFlag;
    }

    public boolean isRetryFlag() {
        return this.retryFlag;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getServiceId() {
        return this.serviceId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public int getCommandId() {
        return this.commandId;
    }

}
