/*
 * Wraps Android bonding. pairDevice stores one pending device and its callback and starts
 * createBond. The bond-state broadcast then routes changes for that device to the callback until a
 * final state clears it. The receiver is registered lazily, once, by pairDevice or
 * setBondCallback, and only when the SDK context exists. getProductType is a pure name lookup that
 * the link layer uses when connecting and when classifying devices.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.hiresearch.sensorprosdk.SensorApplication;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener.BluetoothIntCallback;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener.StringCallback;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

/**
 * Pairing and product types of classic Bluetooth devices. Product types are known by device
 * name: "ACME B1" is 0, "ACME B2" is 1 (the names BrConnectionService gives unnamed devices of
 * those types); any other name is -1, unknown (its type then comes from the handshake). One bond
 * state receiver serves the pending pairDevice and the bond callback, which hears the address of
 * every device whose bond went to NONE.
 */
public class BtPairManager {
    private static final String TAG = "BtPairManager";

    /**
     * Built eagerly, so getInstance needs no locking.
     */
    private static final BtPairManager INSTANCE = new BtPairManager();

    private StringCallback bondCallback;

    /**
     * Only one pairing is tracked; a second pairDevice replaces the first device and its callback.
     */
    private BluetoothDevice pairingDevice;

    private BluetoothIntCallback pairCallback;

    private boolean receiverRegistered = false;

    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A broadcast without a bond state reads as BOND_NONE.
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            if (device != null) {
                onBondStateChanged(device, state);
            }
        }
    };

    private BtPairManager() {
    }

    public static BtPairManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the callback told the address of each device whose bond went to NONE.
     *
     * @param callback bond callback
     */
    public void setBondCallback(StringCallback callback) {
        bondCallback = callback;
        registerReceiver();
    }

    /**
     * Product type by device name: 0 or 1 for the known names, -1 otherwise.
     *
     * @param deviceName Bluetooth name
     * @return product type
     */
    public int getProductType(String deviceName) {
        if ("ACME B1".equals(deviceName)) {
            return 0;
        }
        // An exact, case-sensitive match; a null name gives -1.
        return "ACME B2".equals(deviceName) ? 1 : -1;
    }

    /**
     * Product type of a device, by its name.
     */
    public int getProductType(BluetoothDevice device) {
        return getProductType(device.getName());
    }

    /**
     * Starts bonding. The callback hears each bond state (onStatus), then the device once bonded
     * (onDeviceChanged) or the failing state (onCode).
     *
     * @param device device to bond
     * @param callback pairing callback
     * @return false if bonding could not start
     */
    public synchronized boolean pairDevice(BluetoothDevice device, BluetoothIntCallback callback) {
        registerReceiver();
        pairingDevice = device;
        pairCallback = callback;
        // createBond returns false, for example while Bluetooth is off; the pending pair is then
        // cleared so no later broadcast reaches this callback.
        boolean started = device.createBond();
        if (!started) {
            pairingDevice = null;
            pairCallback = null;
        }
        return started;
    }

    /**
     * Called before a socket connects: a running discovery would slow it down.
     */
    public void prepareConnect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // cancelDiscovery is called even when no discovery is running.
            adapter.cancelDiscovery();
        }
    }

    private synchronized void registerReceiver() {
        Context context = SensorApplication.getContext();
        // The flag keeps the receiver from being registered twice; with a null context, a later
        // call tries again.
        if (!receiverRegistered && context != null) {
            context.registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            receiverRegistered = true;
        }
    }

    private void onBondStateChanged(BluetoothDevice device, int state) {
        LogUtils.info(TAG, "bond state " + state);
        BluetoothIntCallback callback = null;
        synchronized (this) {
            // Addresses are compared exactly; broadcasts for other devices skip the pairing
            // callback but can still reach the bond callback.
            if (pairingDevice != null && pairingDevice.getAddress().equals(device.getAddress())) {
                callback = pairCallback;
                // BONDING keeps the pairing pending, while BONDED or NONE ends it; e.g. BONDING
                // then BONDED gives onStatus twice and onDeviceChanged once.
                if (state != BluetoothDevice.BOND_BONDING) {
                    pairingDevice = null;
                    pairCallback = null;
                }
            }
        }
        // The callbacks run outside the lock, so they may start another pairDevice.
        if (callback != null) {
            callback.onStatus(state);
            if (state == BluetoothDevice.BOND_BONDED) {
                callback.onDeviceChanged(device);
            } else if (state == BluetoothDevice.BOND_NONE) {
                callback.onCode(state);
            }
        }
        // The bond callback hears every device that lost its bond, whether or not it was paired
        // here.
        if (state == BluetoothDevice.BOND_NONE && bondCallback != null) {
            bondCallback.onMessage(device.getAddress());
        }
    }
}
