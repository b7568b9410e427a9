package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener;

import android.bluetooth.BluetoothDevice;

/**
 * Callback listener receiving int values and a Bluetooth device
 */
public interface BluetoothIntCallback {
    /**
     * Called with a status value
     *
     * @param status status value
     */
    void onStatus(int status);

    /**
     * Called with a device
     *
     * @param device the device
     */
    void onDeviceChanged(BluetoothDevice device);

    /**
     * Called with an int code, reported apart from the status value passed to onStatus.
     */
    void onCode(int code);
}
