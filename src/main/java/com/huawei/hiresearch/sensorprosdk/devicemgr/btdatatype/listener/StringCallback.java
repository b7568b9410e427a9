package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener;

/**
 * Callback listener for providing a string
 */
public interface StringCallback {
    /**
     * Called with a string message
     *
     * @param message String message
     */
    void onMessage(String message);
}
