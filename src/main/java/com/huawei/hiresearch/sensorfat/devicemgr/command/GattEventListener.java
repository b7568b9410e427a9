package com.huawei.hiresearch.sensorfat.devicemgr.command;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Connects to a device, writes characteristic data to it and disconnects, over the GATT layer.
 */
public interface GattEventListener {

    /**
     * 连接设备
     *
     * @param device 蓝牙设备
     */
    void connectDevice(BluetoothDevice device);

    /**
     * 写入characteristic数据
     *
     * @param characteristic 服务信息
     * @param data           要写入的数据
     */
    boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data);

    /**
     * 断开连接
     */
    void disconnectDevice();

}
