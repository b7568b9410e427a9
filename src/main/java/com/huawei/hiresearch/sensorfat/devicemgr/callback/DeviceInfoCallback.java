package com.huawei.hiresearch.sensorfat.devicemgr.callback;

import com.huawei.hiresearch.sensorfat.devicemgr.datatype.model.DeviceInfo;

/**
 * Device information callback interface
 *
 */
public interface DeviceInfoCallback {

    /**
     * onDeviceInfo
     *
     * @param deviceInfo deviceInfo
     * @param code code
     */
    void onDeviceInfo(DeviceInfo deviceInfo, int code);
}
