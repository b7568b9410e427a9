package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener;

/**
 * Callback listener for when a message is ready
 */
public interface BytesCallback {
    /**
     * Called when a bytes message is ready
     *
     * @param code result code
     * @param data message data
     */
    void onPacket(int code, byte[] data);
}
