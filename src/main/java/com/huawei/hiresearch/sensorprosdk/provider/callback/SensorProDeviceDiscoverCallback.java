package com.huawei.hiresearch.sensorprosdk.provider.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Reports a device scan: each device found, the end or cancelling of the scan, or a failure.
 */
public interface SensorProDeviceDiscoverCallback {
    /**
     * Called for each supported device found.
     *
     * @param device the device
     */
    void onDeviceDiscovered(BluetoothDevice device);

    /**
     * Called when the scan has ended.
     */
    void onDeviceDiscoveryFinished();

    /**
     * Called when the scan was cancelled.
     */
    void onDeviceDiscoveryCanceled();

    /**
     * Called when the scan cannot run.
     *
     * @param errorCode error code
     */
    void onFailure(int errorCode);
}
