package com.huawei.hiresearch.sensorfat.devicemgr.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Fat Scale scan state callback interface
 *
 */
public interface ScanCallback {
    /**
     * on Start Scan callback
     */
    void onScanStart();

    /**
     * on Stop Scan callback
     */
    void onScanStop();

    /**
     * on Device Found callback
     *
     * @param device Fat Scale BLE Device
     */
    void onDeviceFound(BluetoothDevice device);

    /**
     * on Error callback
     *
     * @param code code
     * @param msg  message
     */
    void onError(int code, String msg);
};
