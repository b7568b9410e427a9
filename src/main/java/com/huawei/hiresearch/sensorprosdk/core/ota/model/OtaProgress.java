/*
 * Mutable progress pair whose setters are named setTotalLength and setSentLength while the getters
 * are getTotal and getCurrent. Both values start at 0, and nothing keeps current at or below
 * total.
 */
package com.huawei.hiresearch.sensorprosdk.core.ota.model;

/**
 * OTA progress: bytes of the upgrade file sent and its total length.
 */
public class OtaProgress {
    /**
     * Total length of the upgrade file in bytes.
     */
    private long total;

    /**
     * Bytes sent so far.
     */
    private long current;

    public long getTotal() {
        return total;
    }

    public void setTotalLength(long total) {
        this.total = total;
    }

    public long getCurrent() {
        return current;
    }

    public void setSentLength(long current) {
        this.current = current;
    }
}
