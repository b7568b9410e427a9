/*
 * Holds a GATT service UUID and looks up the matching BluetoothGattService through GattHelper,
 * caching it until GattHelper returns a different BluetoothGatt.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.huawei.hiresearch.sensorfat.devicemgr.ble.GattHelper;

/**
 * Ble client通信Service基类.
 *
 */
public abstract class GattServiceBase {

    /**
     * GATT通信Service的ID
     */
    private String serviceId;

    /**
     * 绑定Gatt查找服务.
     */
    private BluetoothGattService gattService;

    /**
     * gatt通信主类.
     */
    private BluetoothGatt gatt;

    public GattServiceBase(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * 根据uuid获取gattService.
     *
     * @return 返回当前service
     */
    public BluetoothGattService getGattService() {
        // A changed connection object means the cached service belongs to an old connection, so
        // both are looked up again.
        if (gattService == null || !gatt.equals(GattHelper.getGatt())) {
            gatt = GattHelper.getGatt();
            gattService = GattHelper.getService(serviceId);
        }
        return gattService;
    }

    /**
     * 获取service相应的id.
     */
    public String getServiceId() {
        return serviceId;
    }
}
