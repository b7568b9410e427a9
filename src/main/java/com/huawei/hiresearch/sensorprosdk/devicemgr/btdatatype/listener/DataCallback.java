package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener;

import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;

/**
 * Callback listener for device data
 */
public interface DataCallback {
    /**
     * Called with data from a device
     *
     * @param deviceInfo the device
     * @param dataLength data length
     * @param data       message data
     */
    void onDataReceived(DeviceInfo deviceInfo, int dataLength, byte[] data);

    /**
     * Called with an int status for the given device, separately from any received data.
     */
    void onDataStatus(DeviceInfo deviceInfo, int status);
}
