package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener;

import android.bluetooth.BluetoothDevice;

/**
 * Callback listener receiving a Bluetooth device
 */
public interface BluetoothDeviceCallback {
    void onDeviceConnected(BluetoothDevice device);
}
