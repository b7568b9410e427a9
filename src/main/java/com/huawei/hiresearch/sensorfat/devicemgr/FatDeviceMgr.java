/*
 * Finds, filters and connects to body-fat scales through the FatBtSdkApi layer, using a table of
 * SupportVersion entries loaded from assets by init, which must run first. startDiscovery picks
 * the entry for a product type, configures sdkApi and the connect mode, then scans. Its scan
 * callback passes on only devices whose names contain one of the entry's filter strings.
 * connectDevice picks the entry for the device's type, reports a connect state and restarts
 * discovery with a callback that connects once a scanned device's address matches the requested
 * one. The state-1 then state-4 reports both go through FatBleConnectManager.
 */
package com.huawei.hiresearch.sensorfat.devicemgr;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleConnectManager;
import com.huawei.hiresearch.sensorfat.devicemgr.api.FatBtSdkApi;
import com.huawei.hiresearch.sensorfat.devicemgr.callback.ScanCallback;
import com.huawei.hiresearch.sensorfat.devicemgr.command.GattCharacteristicBase;
import com.huawei.hiresearch.sensorfat.legacy.crypto.CallbackManager;
import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleAuthenticManager;
import com.huawei.hiresearch.sensorfat.model.constants.DeviceItemTypes;
import com.huawei.hiresearch.sensorprosdk.common.utils.AssetsFileUtils;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SupportVersion;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceDiscoverCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceStateCallback;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Single process-wide manager: sdkApi, currentVersion and the scan callback are shared by
 * every caller of getInstance.
 */
public class FatDeviceMgr {

    /**
     * Created in init; the public methods that check it for null quietly do nothing before then.
     */
    private FatBtSdkApi sdkApi;
    /**
     * Loaded once from assets in init. Both find methods return the first entry that matches, in
     * this list's order.
     */
    private List<SupportVersion> supportVersions;
    /**
     * Replaced by every startDiscovery and connectDevice call, including with null when no entry
     * matches the type.
     */
    private SupportVersion currentVersion;
    /**
     * Caller's callback for the scan in progress; the scan callback reads this field at event
     * time, so a newer startScan redirects events of an older scan too.
     */
    private SensorProDeviceDiscoverCallback discoverCallback;
    /**
     * Set by startScan and cleared by each terminal event of its scan callback; it is not read
     * anywhere in this class.
     */
    private boolean scanning = false;

    private FatDeviceMgr() {
    }

    /**
     * 获取FatDeviceMgr实例，线程安全
     *
     * @return FatDeviceMgr实例
     */
    public static FatDeviceMgr getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 初始化
     *
     */
    public void init(Context context) {
        // Must run before the other methods. startScan, connectDevice and the find methods use
        // sdkApi or supportVersions without a null check.
        sdkApi = FatBtSdkApi.getInstance();
        sdkApi.init(context);
        supportVersions = AssetsFileUtils.getAssetSupportType(context);
    }

    /**
     * 开始扫描
     *
     */
    public void startDiscovery(int productType, SensorProDeviceDiscoverCallback callback) {
        // A type missing from the asset table yields null; the caller then gets onFailure(120009)
        // and no scan starts.
        SupportVersion support = findVersionByType(productType);
        currentVersion = support;
        if (support != null) {
            this.sdkApi.setDeviceType(support);
            FatBleConnectManager.getInstance().setConnectMode(support.getDeviceItemType());
            // The device-name filters come from the matched entry, so only names matching this
            // product type reach the caller.
            startScan(Arrays.asList(support.getFilterNames()), callback);
        } else {
            callback.onFailure(120009);
        }
    }

    /**
     * 用于registerBtCallback_功能实现，注册扫描回调方法
     *
     */
    public void registerBtCallback(ScanCallback bleDeviceDiscoverCallback) {
        if (bleDeviceDiscoverCallback == null) {
            LogUtils.info("FatDeviceMgr", "IBTDeviceDiscoverCallback is null, return.");
            return;
        }
        // Cancelling first means a new discovery replaces any running one instead of running
        // beside it.
        if (this.sdkApi != null) {
            this.sdkApi.cancelDiscovery();
            this.sdkApi.startDiscovery(bleDeviceDiscoverCallback);
        }
    }

    /**
     * 用于connectSelectedDevice_功能实现，指定连接设备
     */
    public void connectSelectedDevice(BluetoothDevice device) {
        LogUtils.info("FatDeviceMgr", "Enter connectSelectedDevice().");
        if (this.sdkApi != null) {
            this.sdkApi.connectDevice(device);
        }
    }

    /**
     * 用于disconnectDevice_功能实现，断开设备连接方法
     */
    public void disconnectDevice() {
        LogUtils.info("FatDeviceMgr", "Enter disconnectDevice.");
        if (this.sdkApi != null) {
            this.sdkApi.disconnectDevice();
        }
    }

    /**
     * 用于sendCommand_功能实现，发送设备命令
     */
    public void sendDeviceCommand(GattCharacteristicBase command) {
        // Type "20" commands skip the entry log. A null command is still passed on to sendDeviceData.
        if (command != null && command.getCommandType() != null
                && !"20".equalsIgnoreCase(command.getCommandType())) {
            LogUtils.info("FatDeviceMgr", "Enter sendDeviceCommand.");
        }
        // A null command still reaches sendDeviceData, because only the log step checks for null.
        if (this.sdkApi != null) {
            this.sdkApi.sendDeviceData(command);
        }
    }

    /**
     * 用于registerStateCallback_功能实现，注册设备状态回调
     *
     */
    public void registerStateCallback(String monitorName, SensorProDeviceStateCallback callback) {
        LogUtils.info("FatDeviceMgr", "Enter registerStateCallback.");
        if (this.sdkApi != null) {
            // The caller's callback is wrapped by CallbackManager before it is registered under
            // monitorName.
            this.sdkApi.registerDeviceInfoCallback(monitorName,
                    CallbackManager.getInstance().wrapStateCallback(callback));
        }
    }

    /**
     * 获取已连接设备对象
     *
     * @return 已连接设备对象，可能为空
     */
    public BluetoothDevice getConnectedDevice() {
        // Null both before init and when sdkApi has no connected device.
        return this.sdkApi != null ? this.sdkApi.getConnectedDevice() : null;
    }

    /**
     * 开始扫描
     *
     */
    public void startScan(List<String> filterNames, SensorProDeviceDiscoverCallback callback) {
        // The callback is stored before discovery starts so that events arriving at once already
        // find it.
        this.discoverCallback = callback;
        this.scanning = true;
        this.sdkApi.cancelDiscovery();
        // The filters are captured by the new scan callback; the caller's callback is read from
        // the discoverCallback field.
        this.sdkApi.startDiscovery(createScanCallback(filterNames));
    }

    /**
     * 连接设备
     *
     */
    public void connectDevice(SensorProDeviceInfo info, SensorProCallback<String> callback) {
        // Example: a device of a type with no table entry gives null here, so state 4 is reported
        // and the callback gets 120009.
        currentVersion = findVersionByType(info.getDeviceItemType());
        // setDeviceType runs even with a null version, so an unsupported type also clears the
        // device type on sdkApi.
        sdkApi.setDeviceType(currentVersion);
        if (currentVersion == null) {
            LogUtils.info("FatDeviceMgr", "not support");
            info.setDeviceConnectState(4);
            FatBleConnectManager.getInstance().reportDirectConnectState(info);
            callback.onResponse(120009, "");
        } else {
            // State 1 is reported before any type check, so a rejected device sees state 1
            // followed by state 4.
            info.setDeviceConnectState(1);
            FatBleConnectManager.getInstance().reportDirectConnectState(info);
            // When isHealthMeasure is true the call short-circuits and rejectIfUnsupported never
            // runs, so any supported type may connect; otherwise only the two HAG types go on.
            if (FatBleAuthenticManager.isHealthMeasure() || !rejectIfUnsupported(info)) {
                registerBtCallback(createConnectCallback(info));
            } else {
                callback.onResponse(120009, "");
            }
        }
    }

    /**
     * 获取当前设备支持版本
     *
     */
    public SupportVersion getCurrentVersion() {
        return currentVersion;
    }

    /**
     * 查询当前设备支持版本
     *
     */
    public SupportVersion findVersionByName(String filterName) {
        if (TextUtils.isEmpty(filterName)) {
            return null;
        }
        // Matching is a case-insensitive substring test of the filter inside the given name; for
        // example a name "Scale-01A" matches the filter "scale".
        for (SupportVersion item : supportVersions) {
            for (String s : item.getFilterNames()) {
                if (filterName.toLowerCase().contains(s.toLowerCase())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 查询当前设备支持版本
     *
     */
    public SupportVersion findVersionByType(int productType) {
        // Exact match on the device item type; the first entry with that type wins.
        for (SupportVersion support : supportVersions) {
            if (support.getDeviceItemType() == productType) {
                return support;
            }
        }
        return null;
    }

    /**
     * Returns true for every type other than FAT_SCALE_HAG_MULTI and FAT_SCALE_HAG_DOUBLE, after
     * reporting state 4 for the device itself.
     */
    private boolean rejectIfUnsupported(SensorProDeviceInfo info) {
        if (!(info.getDeviceItemType() == DeviceItemTypes.FAT_SCALE_HAG_MULTI
                || info.getDeviceItemType() == DeviceItemTypes.FAT_SCALE_HAG_DOUBLE)) {
            info.setDeviceConnectState(4);
            FatBleConnectManager.getInstance().reportDirectConnectState(info);
            return true;
        }
        return false;
    }

    /**
     * Each connect attempt gets its own callback, and the found flag belongs to that attempt.
     */
    private ScanCallback createConnectCallback(SensorProDeviceInfo info) {
        return new ScanCallback() {

            boolean found = false;

            @Override
            public void onDeviceFound(BluetoothDevice device) {
                // The address is compared case-insensitively with the device identify stored in
                // info.
                if (!TextUtils.isEmpty(device.getAddress())
                        && info.getDeviceIdentify().equalsIgnoreCase(device.getAddress())) {
                    // Marking found keeps the end-of-scan handlers from reporting state 4 for a
                    // device whose connection has started.
                    this.found = true;
                    connectSelectedDevice(device);
                }
            }

            @Override
            public void onScanFinished() {
                // State 4 is reported only if no match was seen and the manager's connect state is
                // neither 1 nor 2.
                if (!this.found
                        && FatBleConnectManager.getInstance().getConnectState() != 2
                        && FatBleConnectManager.getInstance().getConnectState() != 1) {
                    info.setDeviceConnectState(4);
                    FatBleConnectManager.getInstance().reportDirectConnectState(info);
                }
                // Reset so that a later scan delivered to this same callback starts from not
                // found.
                this.found = false;
            }

            @Override
            public void onScanCanceled() {
                // Same rule as onScanFinished.
                if (!this.found
                        && FatBleConnectManager.getInstance().getConnectState() != 2
                        && FatBleConnectManager.getInstance().getConnectState() != 1) {
                    info.setDeviceConnectState(4);
                    FatBleConnectManager.getInstance().reportDirectConnectState(info);
                }
                this.found = false;
            }

            @Override
            public void onError(int error, String errorMessage) {
                // Same rule as onScanFinished.
                if (!this.found
                        && FatBleConnectManager.getInstance().getConnectState() != 2
                        && FatBleConnectManager.getInstance().getConnectState() != 1) {
                    info.setDeviceConnectState(4);
                    FatBleConnectManager.getInstance().reportDirectConnectState(info);
                }
                this.found = false;
            }
        };
    }

    /**
     * Wraps discoverCallback so that only devices whose names pass the filters are reported, and
     * it clears scanning on each terminal event.
     */
    private ScanCallback createScanCallback(final List<String> filterNames) {
        return new ScanCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {
                // Devices with no name are dropped. A name containing two filter strings is
                // reported once for each of them.
                if (!TextUtils.isEmpty(device.getName())) {
                    for (String filter : filterNames) {
                        // Both sides are lowercased with Locale.US, so the match ignores case.
                        if (device.getName().toLowerCase(Locale.US).contains(filter.toLowerCase(Locale.US))) {
                            discoverCallback.onDeviceDiscovered(device);
                        }
                    }
                }
            }

            @Override
            public void onScanFinished() {
                scanning = false;
                discoverCallback.onDeviceDiscoveryFinished();
            }

            @Override
            public void onScanCanceled() {
                scanning = false;
                discoverCallback.onDeviceDiscoveryCanceled();
            }

            @Override
            public void onError(int error, String errorMessage) {
                LogUtils.error("FatDeviceMgr", "scan device error:" + errorMessage);
                // Scan errors are logged here and then passed to the caller as onFailure with the
                // SDK's error code.
                scanning = false;
                discoverCallback.onFailure(error);
            }
        };
    }

    /**
     * The holder class is only initialised on the first getInstance call, and the JVM's class
     * initialisation makes the creation of the single instance thread-safe.
     */
    private static class SingletonHolder {
        private static final FatDeviceMgr INSTANCE = new FatDeviceMgr();
    }
}
