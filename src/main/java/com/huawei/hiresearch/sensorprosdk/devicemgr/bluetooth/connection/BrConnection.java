/*
 * Contract for one classic Bluetooth connection: connect and disconnect a device, send raw bytes,
 * read device info and connection state, and react to Bluetooth switch changes.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.bluetooth.connection;

import android.bluetooth.BluetoothDevice;

import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;

public interface BrConnection {

    void connect(BluetoothDevice bluetoothDevice);

    public void disconnect();

    /**
     * 发送数据到已连接的设备
     */
    public boolean send(byte[] data);

    /**
     * 获取设备信息
     */
    public DeviceInfo getDeviceInfo();


    public void onBtSwitchChanged(int status);

    public int getState();
}
