/*
 * Singleton that tracks the one BLE scale in use and passes connection changes to registered
 * callbacks. connectDevice records the device and a DeviceInfo for it, then asks the
 * GattEventListener set through setTransport to connect. updateConnectState stores a new state,
 * refreshes that DeviceInfo and reports both to every callback. BleCommandSender and GattHelper
 * read the state and mode stored here to decide whether to send or look up. setSn and setVersion
 * only take effect after a connect has created the DeviceInfo.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiresearch.sensorfat.devicemgr.callback.DeviceInfoCallback;
import com.huawei.hiresearch.sensorfat.devicemgr.command.GattEventListener;
import com.huawei.hiresearch.sensorfat.devicemgr.datatype.model.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * FatBleConnectManager
 */
public class FatBleConnectManager {
    private static final String TAG = "FatBLEConnectManager";
    // 蓝牙连接状态
    private int connectState = 0;

    private DeviceInfo deviceInfo;
    private BluetoothDevice bluetoothDevice;
    private static FatBleConnectManager instance;
    private GattEventListener transport;
    // 当前蓝牙名名称
    private String lastDeviceName = "";
    /**
     * Keyed by monitor name, so registering the same name again replaces the earlier callback. The
     * map is a plain HashMap with no locking.
     */
    private Map<String, DeviceInfoCallback> callbacks = new HashMap<>();

    /**
     * -1 until setConnectMode is called; BleCommandSender compares it with DeviceItemTypes
     * constants to decide whether to enable notifications.
     */
    private int connectMode = -1;

    private FatBleConnectManager() {
        // 单例相关参数设置，暂无内容
    }

    /**
     * Nothing is reported until connectDevice has created deviceInfo; every callback receives the
     * same DeviceInfo object. A null callback is skipped.
     */
    private void reportConnectState() {
        if (deviceInfo != null) {
            LogUtils.info(TAG, "[Scale]: Report BLE connect state = " + connectState);
            for (String key : callbacks.keySet()) {
                DeviceInfoCallback callback = callbacks.get(key);
                if (callback != null) {
                    callback.onDeviceInfo(deviceInfo, connectState);
                }
            }
        } else {
            LogUtils.info(TAG, "[Scale]: Report BLE connect state, mBTDeviceClientCallback is null");
        }
    }

    /**
     * 直连设备专用的连接状态
     *
     * @param deviceInfo 设备
     */
    public void reportDirectConnectState(SensorProDeviceInfo deviceInfo) {
        // Leaves connectState and the stored deviceInfo untouched. Each callback gets a new
        // DeviceInfo copied from the argument, with no serial number set.
        if (deviceInfo != null) {
            LogUtils.info(TAG, "[Scale]: Report BLE direct connect state = " + deviceInfo.getDeviceConnectState());
            for (String key : callbacks.keySet()) {
                DeviceInfoCallback callback = callbacks.get(key);
                if (callback != null) {
                    callback.onDeviceInfo(toDeviceInfo(deviceInfo), deviceInfo.getDeviceConnectState());
                }
            }
        } else {
            LogUtils.info(TAG, "[Scale]: Report BLE direct connect state, mBTDeviceClientCallback is null");
        }
    }

    private DeviceInfo toDeviceInfo(SensorProDeviceInfo deviceInfo) {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceName(deviceInfo.getDeviceName());
        info.setDeviceIdentify(deviceInfo.getDeviceIdentify());
        info.setDeviceConnectState(deviceInfo.getDeviceConnectState());
        info.setDeviceSoftVersion(deviceInfo.getVersion());
        return info;
    }

    /**
     * 设置蓝牙连接的transport
     *
     * @param context context
     * @param listener listener
     */
    public void setTransport(Context context, GattEventListener listener) {
        // The context argument is not used.
        this.transport = listener;
    }

    /**
     * 获取单例
     *
     * @return instance
     */
    public static FatBleConnectManager getInstance() {
        if (instance == null) {
            synchronized (FatBleConnectManager.class) {
                if (instance == null) {
                    instance = new FatBleConnectManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册对外接口回调
     *
     * @param monitorName monitorName
     * @param deviceInfoCallback  deviceInfoCallback
     */
    public void registerCallback(String monitorName, DeviceInfoCallback deviceInfoCallback) {
        // Null or empty names are ignored. A null callback can be stored and is skipped when
        // reporting.
        if (!TextUtils.isEmpty(monitorName)) {
            callbacks.put(monitorName, deviceInfoCallback);
        }
    }

    /**
     * 获取蓝牙对象
     *
     * @return 蓝牙对象
     */
    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * 获取连接状态
     *
     * @return 连接状态
     */
    public int getConnectState() {
        return connectState;
    }

    /**
     * 连接设备
     *
     * @param device device
     */
    public void connectDevice(BluetoothDevice device) {
        // A null device does nothing. The existing DeviceInfo is reused, and its serial number and
        // version are reset to empty so values from the previous device do not carry over.
        if (device != null) {
            // A link in state 2 is closed through transport before the new device replaces it.
            if (bluetoothDevice != null && connectState == 2) {
                disconnectDevice();
            }
            lastDeviceName = device.getName();
            bluetoothDevice = device;
            if (deviceInfo == null) {
                deviceInfo = new DeviceInfo();
            }
            deviceInfo.setDeviceName(device.getName());
            deviceInfo.setDeviceIdentify(device.getAddress());
            deviceInfo.setSn("");
            deviceInfo.setDeviceSoftVersion("");
            // setTransport must have been called first, because transport is dereferenced
            // without a check.
            transport.connectDevice(device);
        }
    }

    /**
     * 断开蓝牙连接
     */
    public void disconnectDevice() {
        // Does not change connectState itself; in this class the state changes only through
        // updateConnectState.
        if (transport != null) {
            transport.disconnectDevice();
        } else {
            LogUtils.error(TAG, "[Scale]: disconnectBTDevice: mBaseService is null.");
        }
    }

    /**
     * 更新连接状态
     *
     * @param bleConnectState bleConnectState
     */
    public void updateConnectState(int bleConnectState) {
        // The new state is stored and reported whether or not a device is known. deviceInfo is
        // only created in connectDevice, which also sets bluetoothDevice, so the first branch
        // reads the device directly.
        connectState = bleConnectState;
        if (deviceInfo != null) {
            String bluetoothDeviceName = bluetoothDevice.getName();
            // When the device now reports an empty name, the name captured at connect time is
            // kept.
            if (TextUtils.isEmpty(bluetoothDeviceName)) {
                bluetoothDeviceName = lastDeviceName;
            }
            deviceInfo.setDeviceName(bluetoothDeviceName);
            deviceInfo.setDeviceIdentify(bluetoothDevice.getAddress());
            deviceInfo.setDeviceConnectState(bleConnectState);
        } else if (bluetoothDevice != null) {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setDeviceName(bluetoothDevice.getName());
            deviceInfo.setDeviceIdentify(bluetoothDevice.getAddress());
            deviceInfo.setDeviceConnectState(bleConnectState);
        } else {
            LogUtils.info(TAG, "[Scale]: mCurrentBTDevice and mCurrentDeviceInfo all null. ");
        }
        reportConnectState();
    }

    /**
     * getSn
     *
     * @return String
     */
    public String getSn() {
        // Returns the serial-number field that setSn fills, not the BLE name. Returns
        // "" before any device has been connected.
        if (deviceInfo != null) {
            return deviceInfo.getSn();
        }
        return "";
    }

    /**
     * getSoftVersion
     *
     * @return String
     */
    public String getSoftVersion() {
        // Returns "" before any connect; otherwise it returns the version stored by setVersion or
        // reset by connectDevice.
        if (deviceInfo != null) {
            return deviceInfo.getDeviceSoftVersion();
        }
        return "";
    }

    /**
     * setSn
     *
     * @param sn sn
     */
    public void setSn(String sn) {
        // Ignored for null input and before the first connect, because deviceInfo does not exist
        // yet.
        if (sn == null || deviceInfo == null) {
            return;
        }
        deviceInfo.setSn(sn);
    }

    /**
     * setVersion
     *
     * @param version version
     */
    public void setVersion(String version) {
        if (version == null || deviceInfo == null) {
            return;
        }
        deviceInfo.setDeviceSoftVersion(version);
    }

    /**
     * setConnectMode
     *
     * @param mode mode
     */
    public void setConnectMode(int mode) {
        // Stored only; read by BleCommandSender when it decides about notifications.
        connectMode = mode;
    }

    /**
     * getConnectMode
     *
     * @return int
     */
    public int getConnectMode() {
        return connectMode;
    }
}
