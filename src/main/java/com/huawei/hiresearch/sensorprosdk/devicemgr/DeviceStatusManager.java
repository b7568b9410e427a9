/*
 * Forwards device connection-state updates from HwDeviceManager to callbacks registered under
 * string keys. Nothing is dispatched until registerListener installs a listener, which passes each
 * non-null DeviceInfo to dispatchStatus. While SdkStateMonitor's isOta() returns true, only the
 * single OTA callback receives updates. Otherwise every non-null keyed callback receives the
 * update with code 0.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr;

import com.huawei.hiresearch.sensorprosdk.callback.ResponseCallback;
import com.huawei.hiresearch.sensorprosdk.common.utils.SdkStateMonitor;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener.DeviceInfoCallback;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Device Status Manager
 */
public class DeviceStatusManager {
    private static final String TAG = "DeviceStatusListener";
    /**
     * Adding a callback under a key that already exists replaces the earlier callback, so each key
     * holds at most one.
     */
    private Map<String, ResponseCallback<DeviceInfo>> callbacks = new HashMap<>();
    private static DeviceStatusManager instance;
    private ResponseCallback<DeviceInfo> otaCallback;

    /**
     * Singleton Mode
     *
     * @return DeviceStatusManager
     */
    public static DeviceStatusManager getInstance() {
        if(instance == null) {
            instance = new DeviceStatusManager();
        }
        return instance;
    }

    /**
     * Register device status monitoring.
     */
    public void registerListener(){
        HwDeviceManager.getInstance().setConnectStateListener(new DeviceInfoCallback() {
            @Override
            public void onDeviceInfo(DeviceInfo deviceInfo) {
                if(deviceInfo != null) {
                    LogUtils.info(TAG, "rec device status=" + deviceInfo.getConnectState());
                    dispatchStatus(deviceInfo);
                }
            }
        });
    }

    /**
     * Add a callback that receives the device status.
     * Supports callbacks of multiple services.
     * @param key Key
     * @param callback Callback
     */
    public void addCallback(String key, ResponseCallback<DeviceInfo> callback) {
        callbacks.put(key, callback);
    }

    /**
     * Set callback.
     *
     * @param otaCallback OTA callback.
     */
    public void setOtaCallback(ResponseCallback<DeviceInfo> otaCallback) {
        // Only one OTA callback is kept. A new call replaces the previous one, and passing null
        // stops OTA delivery.
        this.otaCallback = otaCallback;
    }

    private void dispatchStatus(DeviceInfo deviceInfo) {
        // if ota is running, just dispatch to the OTA callback.
        if(SdkStateMonitor.getInstance().isOta()){
            LogUtils.info(TAG,"[Update]:response ota device state "+deviceInfo.getConnectState());
            if(otaCallback !=null ){
                otaCallback.onResponse(0, deviceInfo);
            }
            // Returning here means keyed callbacks receive nothing during OTA, even when no OTA
            // callback is set.
            return;
        }
        for(ResponseCallback<DeviceInfo> callback:callbacks.values()){
            if(callback != null) {
                // Each callback is wrapped on its own, so an exception from one is logged and the
                // remaining callbacks still receive the update.
                try {
                    callback.onResponse(0, deviceInfo);
                } catch (Exception ex) {
                    LogUtils.error(TAG, "device on response failed," + ex.getMessage());
                }
            }
        }
    }
}
