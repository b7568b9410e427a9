/*
 * Wraps the Bluetooth layer for a body-composition scale behind one singleton. init builds a
 * BleScaleDeviceService transport and hands it to the connect manager and command sender; after
 * that, scanning, connecting, sending and disconnecting are delegated to those singletons. Scan
 * results come from BleBtDeviceManager into discoveryCallbackAdapter, which drops repeated
 * addresses before calling the ScanCallback stored by startDiscovery. Connecting first stops any
 * running scan, then prepares FatBleAuthenticManager with the same command sender used for all
 * other writes. scannedDevices and discoveryCallback are reset on every startDiscovery call.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.api;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.huawei.hiresearch.sensorfat.devicemgr.command.GattCharacteristicBase;
import com.huawei.hiresearch.sensorfat.devicemgr.command.GattEventListener;
import com.huawei.hiresearch.sensorfat.devicemgr.bluetooth.BleBtDeviceManager;
import com.huawei.hiresearch.sensorfat.devicemgr.callback.ScanCallback;
import com.huawei.hiresearch.sensorfat.devicemgr.callback.DeviceInfoCallback;
import com.huawei.hiresearch.sensorfat.devicemgr.ble.BleCommandSender;
import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleAuthenticManager;
import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleConnectManager;
import com.huawei.hiresearch.sensorfat.devicemgr.scale.BleScaleDeviceService;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.HexUtils;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SupportVersion;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 体成分设备连接的操作类
 */
public class FatBtSdkApi {
    private static final String TAG = "FatBTSDKApi";

    private static volatile FatBtSdkApi instance;
    public static final Object lock = new Object();

    /**
     * Addresses already reported in the current scan; cleared at each startDiscovery, so a device
     * seen in an earlier scan is reported again.
     */
    private List<BluetoothDevice> scannedDevices = new ArrayList<>();

    // 蓝牙设备管理类
    private BleBtDeviceManager bleManager = null;

    // BLE扫描状态
    boolean discoveryStarted = false;

    // 连接回调接口
    private ScanCallback discoveryCallback;

    // BLE系统回调监听
    private GattEventListener transport;

    // 体脂秤管理器类
    private FatBleConnectManager connectionManager;

    // BLE写数据类
    private BleCommandSender commandSender;

    /**
     * BLE扫描回调实现类
     */
    private ScanCallback discoveryCallbackAdapter = new ScanCallback() {
        // Forwards to the callback passed to startDiscovery.
        @Override
        public void onDeviceFound(BluetoothDevice device) {
            // Every raw result goes through the duplicate filter before reaching the caller,
            // including the connected GATT devices the manager reports before its LE results.
            addScannedDevice(device);
        }

        @Override
        public void onScanFinished() {
            LogUtils.info(TAG, "[Scale]:onDeviceDiscoveryFinished");
            // End, cancel and error events are passed on unfiltered to the callback stored by the
            // latest startDiscovery.
            discoveryCallback.onScanFinished();
        }

        @Override
        public void onScanCanceled() {
            LogUtils.info(TAG, "[Scale]:onDeviceDiscoveryCanceled");
            discoveryCallback.onScanCanceled();
        }

        @Override
        public void onError(int errCode, String errMsg) {
            LogUtils.info(TAG, "[Scale]:onFailure,err_code=" + errCode);
            discoveryCallback.onError(errCode, errMsg);
        }
    };

    private FatBtSdkApi() {
    }

    /**
     * 初始化
     *
     * @param context
     */
    public void init(Context context) {
        // 设备通信管理类
        transport = new BleScaleDeviceService(context);

        // 获取单例化的BLE蓝牙设备管理类
        bleManager = BleBtDeviceManager.getInstance();
        // init must run before the other methods, because bleManager, connectionManager and
        // commandSender stay null until then.
        bleManager.init(context);

        // 获取单例化的连接操作管理器
        connectionManager = FatBleConnectManager.getInstance();
        // The connect manager and the command sender receive the same transport instance created
        // above.
        connectionManager.setTransport(context, transport);

        // 获取单例化的蓝牙命令操作类
        commandSender = BleCommandSender.getInstance();
        commandSender.init(context, transport);
    }

    /**
     * 单例化FatBtApi对象
     *
     * @return
     */
    public static FatBtSdkApi getInstance() {
        // Double-checked locking: the volatile field lets this unsynchronized read see a fully
        // built instance, and the second check inside the lock stops two threads that both saw
        // null from each creating one.
        if (instance == null) {
            synchronized (FatBtSdkApi.class) {
                if (instance == null) {
                    instance = new FatBtSdkApi();
                }
            }
        }
        return instance;
    }

    private synchronized void addScannedDevice(BluetoothDevice btDevice) {
        // Synchronized on this instance, so two results arriving together cannot both pass the
        // address check. Example: two results for AA:BB:CC:DD:EE:FF in one scan give one list
        // entry and one onDeviceFound call. A result whose address is null never matches, so it is
        // forwarded every time.
        boolean isAdded = false;

        for (BluetoothDevice device : scannedDevices) {
            if (device != null && device.getAddress() != null
                    && device.getAddress().equals(btDevice.getAddress())) {
                isAdded = true;
                break;
            }
        }

        if (!isAdded) {
            scannedDevices.add(btDevice);
            discoveryCallback.onDeviceFound(btDevice);
        }
    }

    /**
     * 注册设备数据回调
     *
     * @param monitorName
     * @param callback
     */
    public void registerDeviceInfoCallback(String monitorName, DeviceInfoCallback callback) {
        // Goes straight to the connect manager singleton, so it does not depend on the
        // connectionManager field that init sets.
        FatBleConnectManager.getInstance().registerCallback(monitorName, callback);
    }

    /**
     * 开始蓝牙扫描
     *
     * @param callback
     */
    public void startDiscovery(ScanCallback callback) {
        if (callback == null) {
            LogUtils.info(TAG, "[Scale]:IBTDeviceDiscoverCallback callback is null, return");
            return;
        }

        // 1代表已经关闭
        if (1 == bleManager.getBluetoothState()) {
            // getBluetoothState also returns 1 when the device has no adapter at all, so that case
            // is reported with the same 10003 error.
            LogUtils.info(TAG, "[Scale]:bluetooth switch is closed, return");
            callback.onError(10003, "bluetooth switch is closed");
            return;
        }

        LogUtils.info(TAG, "[Scale]:---------------scanbegin type:");

        // 开始扫描
        discoveryCallback = callback;
        // The callback is stored above before the scan starts, because the adapter forwards every
        // result and end event to it; clearing the list lets each device be reported afresh in
        // this scan.
        if (scannedDevices != null) {
            scannedDevices.clear();
        }

        // 开始BLE扫描
        bleManager.startDiscovery(discoveryCallbackAdapter);
    }

    /**
     * 取消扫描
     */
    public void cancelDiscovery() {
        LogUtils.info(TAG, "[Scale]:Enter cancelBTDeviceDiscovery().");

        // The scan ends as cancelled, so the callback receives onScanCanceled, and only if a scan
        // was active.
        bleManager.cancelDiscovery();
    }

    /**
     * 取消BLE扫描
     */
    public void cancelBleDiscovery() {
        LogUtils.info(TAG, "[Scale]:Enter cancelBTDeviceDiscoveryTwo().");

        // The scan ends as finished, so the callback receives onScanFinished rather than
        // onScanCanceled.
        bleManager.stopScanThread();
    }

    /**
     * 根据地址，连接外部设备
     *
     * @param btDevice
     */
    public void connectDevice(BluetoothDevice btDevice) {
        LogUtils.info(TAG, "[Scale]:connectSelectedDevice enter()");

        if (btDevice != null) {
            LogUtils.info(TAG,
                    "[Scale]:connectSelectedDevice:btDevice is "
                    + BleBtDeviceManager.getInstance().getIdentifierSuffix(btDevice.getAddress()));
            LogUtils.info(TAG, "[Scale]:connectSelectedDevice name is: "  + btDevice.getName());
            // 停止BLE扫描
            cancelBleDiscovery();

            // When the connect state is 2 and the stored device has the same address, the call
            // returns without reconnecting or re-running the authentication setup; any other
            // device or state goes through a new connect.
            if (connectionManager.getConnectState() == 2) {
                if (connectionManager.getBluetoothDevice() != null
                        && connectionManager.getBluetoothDevice().getAddress()
                        .equals(btDevice.getAddress())) {
                    return;
                }
            }

            // 连接设备
            connectionManager.connectDevice(btDevice);

            // 初始化，以便发送鉴权
            FatBleAuthenticManager.init(btDevice, commandSender);
        }
    }

    /**
     * 断开连接外部设备
     */
    public void disconnectDevice() {
        LogUtils.info(TAG, "[Scale]:disconnectDevice enter()");

        connectionManager.disconnectDevice();
    }

    /**
     * 发送数据给外部设备，比如绑定设备请求命令，设置UTC时间等
     *
     * @param command 需要发送数据给外部设备实体类
     */
    public void sendDeviceData(GattCharacteristicBase command) {
        // These checks guard only the logging; the command is handed to the sender below
        // regardless.
        if (command != null && command.getCommandType() != null) {
            LogUtils.info(TAG, "[Scale]:sendDeviceData enter()");
            LogUtils.info(TAG,
                    "[Scale]:sendDeviceData:character serviceId:" + command.getGattServiceId());
            LogUtils.info(TAG,
                    "[Scale]:sendDeviceData:characteristic Id:" + command.getCharacteristicId());
            LogUtils.info(TAG, "[Scale]:sendDeviceData:data:" + HexUtils.bytesToHex(command.getPayload()));
        }

        // commandSender stays null until init runs; in that case the command is dropped with an
        // error log.
        if (commandSender != null) {
            commandSender.sendCommand(command);
        } else {
            LogUtils.error(TAG, "[Scale]:mSendCommandUtil is null, return!");
        }
    }

    /**
     * 获取连接的外部设备
     *
     * @return
     */
    public BluetoothDevice getConnectedDevice() {
        // Relies on init, since connectionManager is set there.
        return connectionManager.getBluetoothDevice();
    }

    /**
     * 设置当前设备类型
     *
     * @param type SupportVersion
     */
    public void setDeviceType(SupportVersion type) {
        // A null type is ignored and leaves the connect mode unchanged.
        if (null != type) {
            // Sets the mode on the connect manager singleton directly, so this call does not
            // depend on init.
            FatBleConnectManager.getInstance().setConnectMode(type.getDeviceItemType());
        }
    }
}
