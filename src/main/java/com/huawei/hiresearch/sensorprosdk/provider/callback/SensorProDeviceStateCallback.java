package com.huawei.hiresearch.sensorprosdk.provider.callback;

import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;

/**
 * Reports connection state changes of a device.
 */
public interface SensorProDeviceStateCallback {
    /**
     * Called on each state change.
     *
     * @param code result code
     * @param deviceInfo the device, with its connection state
     */
    void onResponse(int code, SensorProDeviceInfo deviceInfo);
}
