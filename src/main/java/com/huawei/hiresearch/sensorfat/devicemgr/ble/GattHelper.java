/*
 * Static holder for the current BluetoothGatt and its last status, with lookups of services and
 * characteristics. A lookup succeeds only while FatBleConnectManager has a device and reports
 * state 1 or 2. getService also requires gattStatus 0, so until setGattStatus(0) is called, the
 * initial 257 makes it return null.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * GattHelper
 */
public class GattHelper {
    private static BluetoothGatt gatt;
    private static int gattStatus = 257;
    /**
     * Held around each connect-state check and the lookup that follows it.
     */
    private static final Object lock = new Object();

    public GattHelper() {
    }

    public static BluetoothGatt getGatt() {
        return gatt;
    }

    public static void setGatt(BluetoothGatt gatt) {
        GattHelper.gatt = gatt;
    }

    public static void setGattStatus(int gattStatus) {
        GattHelper.gattStatus = gattStatus;
    }

    /**
     * getService
     *
     * @param uuid uuid
     * @return BluetoothGattService
     */
    public static BluetoothGattService getService(String uuid) {
        // Returns null for a null uuid, no device, no gatt, a non-zero status or any state other
        // than 1 or 2. A malformed uuid makes UUID.fromString throw.
        if (uuid != null && FatBleConnectManager.getInstance().getBluetoothDevice() != null ) {
            if (gatt == null) {
                return null;
            } else if (gattStatus != 0) {
                return null;
            } else {
                BluetoothGattService gattService = null;
                synchronized (lock) {
                    if (1 == FatBleConnectManager.getInstance().getConnectState()
                            || 2 == FatBleConnectManager.getInstance().getConnectState()) {
                        gattService = gatt.getService(UUID.fromString(uuid));
                    }
                }
                return gattService;
            }
        }
        return null;
    }

    /**
     * get characteristic
     *
     * @param gattService gattService
     * @param characteristicUuid characteristicUuid
     * @return BluetoothGattCharacteristic
     */
    public static BluetoothGattCharacteristic getCharacteristic(BluetoothGattService gattService,
                                                                String characteristicUuid) {
        // Unlike getService, this does not check gattStatus. characteristicUuid is only parsed in
        // state 1 or 2, and a null value there throws.
        if (gattService == null || FatBleConnectManager.getInstance().getBluetoothDevice() == null  || gatt == null) {
            return null;
        } else {
            BluetoothGattCharacteristic gattCharacteristic = null;
            synchronized (lock) {
                if (1 == FatBleConnectManager.getInstance().getConnectState()
                        || 2 == FatBleConnectManager.getInstance().getConnectState()) {
                    gattCharacteristic = gattService.getCharacteristic(UUID.fromString(characteristicUuid));
                }
            }
            return gattCharacteristic;
        }
    }
}
