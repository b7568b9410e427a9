package com.huawei.hiresearch.sensorprosdk.provider.service;

import android.bluetooth.BluetoothDevice;

import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceDiscoverCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceStateCallback;

import java.util.List;

/**
 * Device calls of a provider: scan, connect, remove, connection state, battery.
 */
public interface DeviceService {
    /**
     * Scans for devices whose names contain one of the filter keys.
     */
    void scanDevices(List<String> filterKeys, SensorProDeviceDiscoverCallback callback);

    /**
     * Scans for the devices of one supported type.
     */
    void scanDevice(int type, SensorProDeviceDiscoverCallback callback);

    /**
     * Stops a running scan.
     */
    void cancelBTDeviceDiscovery();

    /**
     * Connects a scanned device; answers the device address.
     */
    void connectBTDevice(BluetoothDevice device, SensorProCallback<String> callback);

    /**
     * Disconnects and forgets a device.
     */
    void removeBTDevice(SensorProDeviceInfo deviceInfo, SensorProCallback<String> callback);

    /**
     * Registers a connection state callback under a tag.
     */
    void registerStateMonitor(String tag, SensorProDeviceStateCallback callback);

    /**
     * Removes the connection state callback of a tag.
     */
    void removeStateMonitor(String tag);

    /**
     * Connects a known device without scanning first.
     */
    void directConnectDevice(SensorProDeviceInfo deviceInfo, SensorProCallback<String> callback);

    /**
     * Reads the battery level of the connected device.
     */
    void getBattery(SensorProCallback<Integer> callback);
}
