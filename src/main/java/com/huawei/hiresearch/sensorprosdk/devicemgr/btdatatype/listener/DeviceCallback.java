package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener;

import android.bluetooth.BluetoothDevice;

/**
 * Callback listener reporting Bluetooth devices
 */
public interface DeviceCallback {
    /**
     * Called with a reported device
     *
     * @param device the reported device
     */
    void onDeviceFound(BluetoothDevice device);

    /**
     * Called when the discovery has finished
     */
    void onDiscoveryFinished();

    /**
     * Called when the discovery was canceled
     */
    void onDiscoveryCanceled();
}
