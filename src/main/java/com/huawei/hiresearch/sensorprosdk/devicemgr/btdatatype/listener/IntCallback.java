package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener;

/**
 * Callback listener receiving an int state
 */
public interface IntCallback {

    /**
     * Called with a state
     *
     * @param state new state
     */
    void onStateChanged(int state);
}
