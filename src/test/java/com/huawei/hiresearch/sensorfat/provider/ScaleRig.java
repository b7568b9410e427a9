/*
 * Builds one Bluetooth setup for a BodyFatScale inside Robolectric and gives the tests the waiting
 * helpers they need. The constructor starts the SDK and points a remote device of the SDK's own
 * adapter at the scale. When the SDK connects, link adds the scale's service, wraps the SDK's GATT
 * callback in a Relay and hands both to the scale. Tests then call advertise, leave, settle and
 * await to move the scale and the clocks on.
 */
package com.huawei.hiresearch.sensorfat.provider;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.HandlerThread;
import android.os.Looper;

import com.huawei.hiresearch.scale.BodyFatScale;
import com.huawei.hiresearch.sensorfat.SensorScaleManager;
import com.huawei.hiresearch.sensorfat.devicemgr.bluetooth.BleBtDeviceManager;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * Puts the stand-in scale where the SDK finds it: on the LE scan of the adapter the SDK holds,
 * behind the GATT connection of its device, with every GATT callback passing by the scale.
 * Time on the SDK's handler threads is Robolectric's clock, moved on here while waiting.
 */
final class ScaleRig {
    final BodyFatScale scale;
    final BluetoothAdapter adapter;
    final BluetoothDevice device;
    /**
     * Written by the test thread in leave and read in link on the connecting thread, hence
     * volatile. Once it is false, no new connection is ever announced.
     */
    volatile boolean inRange = true;
    volatile BluetoothGatt gatt;

    ScaleRig(BodyFatScale scale) {
        this.scale = scale;
        Application app = RuntimeEnvironment.getApplication();
        // The permissions and the LE feature are in place before the SDK is initialised.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        SensorScaleManager.init(app);
        // the SDK keeps the first adapter it got for the whole run; the scale must be on that one
        adapter = ReflectionHelpers.getField(BleBtDeviceManager.getInstance(), "bluetoothAdapter");
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(scale.getAddress());
        shadowOf(device).setName(scale.getName());
        // Every GATT connection to this device, reconnects included, goes through link.
        shadowOf(device).setGattConnectionInterceptor(this::link);
    }

    private void link(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(scale.getService());
        // Only the scale's notify characteristic is allowed to notify.
        shadow.allowCharacteristicNotification(scale.getService().getCharacteristic(BodyFatScale.NOTIFY));
        BluetoothGattCallback sdk = shadow.getGattCallback();
        // The SDK's callback is replaced by a Relay around it, and the scale also gets the
        // original. Notifications reach the SDK through that original, because the Relay overrides
        // no notification method.
        shadow.setGattCallback(new Relay(sdk));
        scale.connected(newGatt, sdk);
        // Kept so that leave can report a disconnection on the latest link.
        gatt = newGatt;
        // When out of range, the GATT object exists but no connection is reported, so a reconnect
        // stalls.
        if (inRange) {
            shadow.notifyConnection(scale.getAddress());
        }
    }

    /** Waits for the SDK's LE scan, then advertises the scale to it. */
    void advertise() {
        // getSingleLeScanCallback needs the SDK's scan to be registered, so the scale is
        // advertised only once one is there. The result of the wait is not checked.
        await(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        scale.advertise(adapter, shadowOf(adapter).getSingleLeScanCallback());
    }

    /** The scale goes out of range: the link drops and reconnects find nothing. */
    void leave() {
        inRange = false;
        shadowOf(gatt).notifyDisconnection(scale.getAddress());
    }

    /** Lets the SDK's handler threads finish what is due now. */
    static void settle() {
        ThreadManager threads = ThreadManager.getInstance();
        for (HandlerThread thread : new HandlerThread[] {threads.getRecDataHandlerThread(),
                threads.getSendHandlerThread(), threads.getSensorProCommonThread()}) {
            // idle runs only the tasks due at the current time; delayed tasks stay queued.
            shadowOf(thread.getLooper()).idle();
        }
    }

    boolean await(CountDownLatch latch) {
        return await(() -> latch.getCount() == 0);
    }

    /** Moves the clock on 100 ms at a time until the condition holds (20 s of real time at most). */
    static boolean await(BooleanSupplier condition) {
        // With a 20 ms sleep per round, the loop runs at most about 1000 rounds. That moves the
        // main looper clock on by up to about 100 s, enough to pass a 90 s measurement time-out.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep gives the SDK's own threads time to run between steps of the
                // clock.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return condition.getAsBoolean();
    }

    /** Passes every callback on to the SDK, showing the scale what is written. */
    private final class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback sdk;
        /**
         * Each link gets a new Relay, so this flag lets each link go down only once.
         */
        private boolean down;

        Relay(BluetoothGattCallback sdk) {
            this.sdk = sdk;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // the shadow calls back inside disconnect(), and the SDK disconnects again in that
            // callback: a link goes down once, as a real stack reports it
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (down) {
                    return;
                }
                down = true;
                // The scale hears the drop before the SDK does.
                scale.disconnected();
            }
            sdk.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            sdk.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The SDK sees its write complete first, and then the scale reads the written frame.
            sdk.onCharacteristicWrite(gatt, characteristic, status);
            scale.onWrite(characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The scale takes the descriptor before the SDK hears that the write finished.
            scale.onDescriptorWrite(descriptor);
            sdk.onDescriptorWrite(gatt, descriptor, status);
        }
    }
}
