/*
 * Pairs a GATT characteristic with a list of byte packets. Both are set once in the constructor
 * and are only read afterward, through getters.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.datatype.model;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.List;

/**
 * Characteristic Packets
 *
 */
public class CharacteristicPackets {
    /**
     * Characteristic
     */
    private BluetoothGattCharacteristic characteristic;
    /**
     * Packets
     */
    private List<byte[]> packets;

    /**
     * constructor
     *
     * @param characteristic characteristic
     * @param packets packets
     */
    public CharacteristicPackets(BluetoothGattCharacteristic characteristic, List<byte[]> packets) {
        this.characteristic = characteristic;
        // The list reference is kept as passed, so later changes the caller makes to that list
        // show through getPackets.
        this.packets = packets;
    }

    /**
     * getCharacteristic
     *
     * @return BluetoothGattCharacteristic
     */
    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    /**
     * getPackets
     *
     * @return List<byte[]>
     */
    public List<byte[]> getPackets() {
        return packets;
    }
}
