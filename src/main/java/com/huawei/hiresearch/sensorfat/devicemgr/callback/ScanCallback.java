package com.huawei.hiresearch.sensorfat.devicemgr.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Fat Scale scan state callback interface
 *
 */
public interface ScanCallback {
    /**
     * on Scan Finished callback (the scan ended by itself or timed out)
     */
    void onScanFinished();

    /**
     * on Scan Canceled callback
     */
    void onScanCanceled();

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
