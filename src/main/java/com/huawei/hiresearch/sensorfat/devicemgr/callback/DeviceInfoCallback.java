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
     * @param state connect state
     */
    void onDeviceInfo(DeviceInfo deviceInfo, int state);
}
