/*
 * Adapts Android's LE scan callback to ScanCallback, forwarding each found device and discarding
 * signal strength and scan record.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.datatype.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.huawei.hiresearch.sensorfat.devicemgr.callback.ScanCallback;

/**
 * device scan callback
 *
 */
public class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {

    private ScanCallback listener = null;

    public DeviceScanCallback(ScanCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        // ui listen callback
        if (listener != null) {
            listener.onDeviceFound(bluetoothDevice);
        }
    }
}
