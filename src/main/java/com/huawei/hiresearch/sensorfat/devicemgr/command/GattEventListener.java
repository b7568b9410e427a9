package com.huawei.hiresearch.sensorfat.devicemgr.command;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Receives found devices, characteristic data and a completion signal from the GATT layer.
 */
public interface GattEventListener {

    /**
     * 设备回调
     *
     * @param device 蓝牙设备
     */
    void onDeviceFound(BluetoothDevice device);

    /**
     * 处理characteristic数据
     *
     * @param characteristic 服务信息
     * @param data           接收到的数据
     */
    boolean handleCharacteristicData(BluetoothGattCharacteristic characteristic, byte[] data);

    /**
     * 完成回调
     */
    void onComplete();

}
