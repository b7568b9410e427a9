/*
 * Eagerly created singleton. The flag is volatile, so a setOta on one thread is seen by isOta on
 * any other thread without locking.
 */
package com.huawei.hiresearch.sensorprosdk.common.utils;

/**
 * SDK-wide state: whether an OTA is running (connects are refused and device states go to the
 * OTA callback meanwhile).
 */
public class SdkStateMonitor {
    private static final SdkStateMonitor INSTANCE = new SdkStateMonitor();

    private volatile boolean ota = false;

    private SdkStateMonitor() {
    }

    public static SdkStateMonitor getInstance() {
        return INSTANCE;
    }

    public boolean isOta() {
        return ota;
    }

    public void setOta(boolean ota) {
        this.ota = ota;
    }
}
