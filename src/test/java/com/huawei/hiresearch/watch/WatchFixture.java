/*
 * Robolectric setup helpers for the watch tests. device prepares the adapter, the permissions and
 * a bonded, named device. watch then builds a StandInWatch on that device's shadow socket, and
 * found and discoveryFinished replay adapter broadcasts. Call device before watch, since watch
 * needs the device it returns.
 */
package com.huawei.hiresearch.watch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

/**
 * Puts the stand-in watch in reach of the phone Robolectric plays: adapter on, Bluetooth
 * permissions granted, the watch's device named and bonded, the watch on the ends of the socket
 * the SDK's next connect gets (Robolectric hands every connect the same socket).
 */
public final class WatchFixture {
    private WatchFixture() {
    }

    /**
     * The watch's device, bonded, as the adapter knows it.
     */
    public static BluetoothDevice device(Application app, String address, String name) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }

    /**
     * A started watch with the given service 1 on a fresh socket, which the next connect gets.
     */
    public static StandInWatch watch(BluetoothDevice device, DeviceControlHandler control) throws IOException {
        // Reset first, so the socket created below is a new one and not left over from an earlier
        // watch.
        ShadowBluetoothDevice.reset();
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        // The watch reads what the SDK writes to the socket's output and feeds its replies into
        // the SDK's input; service 1 is registered before start.
        return new StandInWatch(socket.getOutputStreamSink(), socket.getInputStreamFeeder()).register(1, control).start();
    }

    /**
     * The adapter's discovery reports the device.
     */
    public static void found(Application app, BluetoothDevice device) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Idling the main looper runs the broadcast receivers before returning, so the caller sees
        // their effect at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The adapter's discovery ends.
     */
    public static void discoveryFinished(Application app) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
