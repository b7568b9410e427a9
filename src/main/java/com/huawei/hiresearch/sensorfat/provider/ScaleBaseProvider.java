/*
 * Gives apps scale discovery, connection and state monitoring through the DeviceService interface
 * by forwarding to the FatDeviceMgr singleton. init must run before getInstance returns an object
 * and before any instance method, since it creates the instance and initialises the manager with
 * the Context. Scanning, connecting, removing a device and registering a named monitor first check
 * AuthValidUtils and on failure report 120002 through the caller's callback without touching the
 * manager. Monitors are held by name in the manager; removal registers null under the same name,
 * and the callback-only overloads always use the name "Scale".
 */
package com.huawei.hiresearch.sensorfat.provider;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.huawei.hiresearch.sensorfat.devicemgr.FatDeviceMgr;
import com.huawei.hiresearch.sensorfat.devicemgr.api.FatBtSdkApi;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SupportVersion;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceDiscoverCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceStateCallback;
import com.huawei.hiresearch.sensorprosdk.provider.service.DeviceService;
import com.huawei.hiresearch.sensorprosdk.utils.AuthValidUtils;

import java.util.List;

/**
 * 基础组件类
 *
 */
public class ScaleBaseProvider implements DeviceService {
    private static final String TAG = "DeviceBaseProvider";

    /**
     * Both statics stay null until init runs. Every instance method dereferences deviceMgr,
     * so init must come first.
     */
    private static FatDeviceMgr deviceMgr;
    private static ScaleBaseProvider instance;

    /**
     * Private so the only instances are the ones init creates.
     */
    private ScaleBaseProvider() {

    }

    /**
     * 获取实例
     *
     * @return ScaleBaseProvider
     */
    public static ScaleBaseProvider getInstance() {
        // Returns null until init has run, and after a repeated init returns the newer object.
        return instance;
    }

    /**
     * 初始化
     *
     * @param context Context
     */
    public static void init(Context context) {
        // Each call replaces the instance and runs the manager's init again with the new Context.
        instance = new ScaleBaseProvider();
        deviceMgr = FatDeviceMgr.getInstance();
        deviceMgr.init(context);
    }

    /**
     * 连接当前选择的设备
     */
    private void connectSelectedDevice(BluetoothDevice bluetoothDevice) {
        // Without a current version in the manager this does nothing.
        if (deviceMgr.getCurrentVersion() != null) {
            deviceMgr.connectSelectedDevice(bluetoothDevice);
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        deviceMgr.disconnectDevice();
    }

    /**
     * @param deviceType int
     * @return SupportVersion
     */
    public SupportVersion getSupportType(int deviceType) {
        return deviceMgr.findVersionByType(deviceType);
    }

    /**
     * @param deviceName String
     * @return SupportVersion
     */
    public SupportVersion getSupportType(String deviceName) {
        return deviceMgr.findVersionByName(deviceName);
    }

    /**
     * scanDevices
     *
     * @param filterNames List<String>
     * @param callback SensorProDeviceDiscoverCallback
     */
    @Override
    public void scanDevices(List<String> filterNames, SensorProDeviceDiscoverCallback callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            // Scan failures go to onFailure, while the SensorProCallback methods below report
            // through onResponse with the code and null.
            callback.onFailure(120002);
            return;
        }

        deviceMgr.startScan(filterNames, callback);
    }

    /**
     * scanDevice
     *
     * @param scaleType int
     * @param callback  SensorProDeviceDiscoverCallback
     */
    @Override
    public void scanDevice(int scaleType, SensorProDeviceDiscoverCallback callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onFailure(120002);
            return;
        }

        deviceMgr.startDiscovery(scaleType, callback);
    }

    /**
     * cancelBTDeviceDiscovery
     */
    @Override
    public void cancelBTDeviceDiscovery() {
        // Goes straight to FatBtSdkApi, without the auth check and without deviceMgr.
        FatBtSdkApi.getInstance().cancelDiscovery();
    }

    /**
     * connectBTDevice
     *
     * @param bluetoothDevice BluetoothDevice
     * @param callback        SensorProCallback<String>
     */
    @Override
    public void connectBTDevice(BluetoothDevice bluetoothDevice, SensorProCallback<String> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }

        // The caller's callback is not passed on, so once the auth check passes this method never
        // answers it.
        connectSelectedDevice(bluetoothDevice);
    }

    /**
     * removeBTDevice
     *
     * @param scaleDeviceInfo SensorProDeviceInfo
     * @param callback        SensorProCallback<String>
     */
    @Override
    public void removeBTDevice(SensorProDeviceInfo scaleDeviceInfo, SensorProCallback<String> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }

        // The device is matched by comparing its identify string with the connected device's
        // address, ignoring case; a match disconnects without calling the callback, while no
        // connection or another device answers code 1 with "device not connect".
        if (deviceMgr.getConnectedDevice() != null &&
                scaleDeviceInfo.getDeviceIdentify().equalsIgnoreCase(deviceMgr.getConnectedDevice().getAddress())) {
            disconnect();
        } else {
            callback.onResponse(1, "device not connect");
        }

    }

    /**
     * getBattery
     *
     * @param callback SensorProCallback<Integer>
     */
    @Override
    @Deprecated
    public void getBattery(SensorProCallback<Integer> callback) {
        queryBattery(callback);
    }

    private void queryBattery(SensorProCallback<Integer> callback) {

    }

    /**
     * registerStateMonitor
     *
     * @param monitorName String
     * @param callback    SensorProDeviceStateCallback
     */
    @Override
    public void registerStateMonitor(String monitorName, SensorProDeviceStateCallback callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }

        // Of the four monitor methods, only this one is guarded by the auth check.
        deviceMgr.registerStateCallback(monitorName, callback);
    }

    /**
     * removeStateMonitor
     *
     * @param monitorName String
     */
    @Override
    public void removeStateMonitor(String monitorName) {
        deviceMgr.registerStateCallback(monitorName, null);
    }

    /**
     * registerStateMonitor
     *
     * @param callback SensorProDeviceStateCallback
     */
    public void registerStateMonitor(SensorProDeviceStateCallback callback) {
        // Uses the same "Scale" name as the named overload, so registerStateMonitor("Scale", cb)
        // and this call set the same entry.
        deviceMgr.registerStateCallback("Scale", callback);
    }

    /**
     * removeStateMonitor
     *
     * @param callback SensorProDeviceStateCallback
     */
    public void removeStateMonitor(SensorProDeviceStateCallback callback) {
        // The argument is not compared with anything; whatever is registered under "Scale" is
        // cleared.
        deviceMgr.registerStateCallback("Scale", null);
    }

    /**
     * directConnectDevice
     *
     * @param scaleDeviceInfo SensorProDeviceInfo
     * @param callback        SensorProCallback<String>
     */
    @Override
    public void directConnectDevice(SensorProDeviceInfo scaleDeviceInfo, SensorProCallback<String> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }

        // Both the auth status and the join status must hold; either failing gives the same 120002
        // response.
        if (!AuthValidUtils.isJoinHiResearchStatus()) {
            callback.onResponse(120002, null);
            return;
        }

        deviceMgr.connectDevice(scaleDeviceInfo, callback);
    }

}
