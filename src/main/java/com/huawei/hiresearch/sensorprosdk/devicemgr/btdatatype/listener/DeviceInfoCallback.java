/*
 * Single-method callback that receives a DeviceInfo object.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener;

import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;

/**
 * Callback providing device information
 */
public interface DeviceInfoCallback {
    void onDeviceInfo(DeviceInfo deviceInfo);
}
