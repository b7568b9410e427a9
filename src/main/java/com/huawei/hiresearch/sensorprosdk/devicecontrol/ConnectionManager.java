/*
 * Drives automatic reconnection of one target device. updateDevice is the entry for link-loss
 * reports: for the target address it raises a counter and posts a delayed connect on the send
 * thread's handler. So three reports schedule three attempts, and a fourth is ignored.
 * resetConnection and addDevice zero the counter and drop queued attempts. connect reaches
 * HwDeviceManager only when an adapter exists and the address is well formed.
 */
package com.huawei.hiresearch.sensorprosdk.devicecontrol;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import com.huawei.hiresearch.sensorprosdk.devicemgr.HwDeviceManager;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

/**
 * Keeps the target device connected: when the target's link is lost (state 3) or fails (state
 * 4), it is connected again after 5 s, at most 3 times in a row. resetConnection stops pending
 * attempts and restarts the count; an empty target stops reconnecting.
 */
public class ConnectionManager {
    private static final String TAG = "ConnectionManager";

    private static final long RECONNECT_DELAY_MS = 5000L;

    private static final int MAX_RECONNECTS = 3;

    private static ConnectionManager instance;

    /**
     * Posted reconnects run on the send thread's looper, not the caller's thread;
     * removeCallbacksAndMessages(null) clears every pending post of this handler.
     */
    private final Handler handler = new Handler(ThreadManager.getInstance().getSendHandlerThread().getLooper());

    private String targetIdentify = "";

    /**
     * Attempts since the last reset; only resetConnection lowers it, so a link that comes back
     * does not by itself restore the full three attempts.
     */
    private int reconnectCount = 0;

    private ConnectionManager() {
    }

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /**
     * Stops pending reconnects and restarts the count.
     */
    public synchronized void resetConnection() {
        handler.removeCallbacksAndMessages(null);
        reconnectCount = 0;
    }

    /**
     * Sets the address kept connected; "" clears it.
     */
    public synchronized void setTargetIdentify(String identify) {
        targetIdentify = identify == null ? "" : identify;
    }

    /**
     * A device changed to state 3 or 4: the target is connected again later.
     */
    public synchronized void updateDevice(DeviceInfo deviceInfo) {
        String address = deviceInfo.getDeviceAddress();
        // The address match ignores case. With MAX_RECONNECTS at 3, the counter goes 1, 2, 3, and
        // a fourth report returns here until a reset.
        if (targetIdentify.isEmpty() || !targetIdentify.equalsIgnoreCase(address) || reconnectCount >= MAX_RECONNECTS) {
            return;
        }
        reconnectCount++;
        LogUtils.info(TAG, "reconnect " + reconnectCount + " to " + address);
        handler.postDelayed(() -> connect(address), RECONNECT_DELAY_MS);
    }

    /**
     * Registers a device to keep connected and connects it now.
     *
     * @param deviceInfo device
     * @param bindType reason of the registration
     */
    public void addDevice(DeviceInfo deviceInfo, int bindType) {
        LogUtils.info(TAG, "add device, bind type " + bindType);
        // Clearing first keeps an earlier delayed reconnect from firing after this fresh connect.
        resetConnection();
        connect(deviceInfo.getDeviceAddress());
    }

    private void connect(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice throws on a malformed address, so the format is checked first and bad
        // addresses are silently skipped.
        if (adapter != null && BluetoothAdapter.checkBluetoothAddress(address)) {
            HwDeviceManager.getInstance().connectDevice(adapter.getRemoteDevice(address));
        }
    }
}
