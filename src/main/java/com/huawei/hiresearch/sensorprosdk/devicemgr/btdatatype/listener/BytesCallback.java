package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener;

/**
 * Callback listener for when a message is ready
 */
public interface BytesCallback {
    /**
     * Called when a bytes message is ready
     *
     * @param type message type
     * @param data message data
     */
    void onPacket(int type, byte[] data);
}
