package com.huawei.hiresearch.sensorfat.devicemgr.callback;

/**
 * Fat Scale Data Callback
 *
 */
public interface DataCallback {
    /**
     * on Fat Scale Data
     *
     * @param dataBytes data byte array
     */
    void onData(byte[] dataBytes);
}
