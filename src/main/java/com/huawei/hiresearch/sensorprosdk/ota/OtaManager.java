/*
 * Runs a firmware upgrade over Bluetooth. A start method either reuses an already connected
 * matching device, or drops links, optionally scans by name filters and connects to the target.
 * The device-state listener registered in the constructor then starts the transfer once that
 * target reports connected. Shared fields hold the target, the file path and the callback of the
 * run in progress, and the SdkStateMonitor OTA flag refuses a second run. A 30-second delayed
 * message on a handler thread retries the connection up to three times before reporting 120005,
 * and each transfer is wrapped in an OtaSession that clears the flag and disconnects afterwards.
 */
package com.huawei.hiresearch.sensorprosdk.ota;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiresearch.sensorprosdk.common.utils.CheckUtils;
import com.huawei.hiresearch.sensorprosdk.common.utils.SdkStateMonitor;
import com.huawei.hiresearch.sensorprosdk.callback.StateCallback;
import com.huawei.hiresearch.sensorprosdk.devicecontrol.ConnectionManager;
import com.huawei.hiresearch.sensorprosdk.devicecontrol.DeviceManagerService;
import com.huawei.hiresearch.sensorprosdk.core.ota.model.OtaProgress;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SupportVersion;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceDiscoverCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceStateCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProOtaCallback;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.Arrays;

public class OtaManager {
    private static final String TAG = "d";

    private OtaService otaClient = null;

    private DeviceManagerService deviceManager = null;
    // 目标设备
    private SensorProDeviceInfo targetDeviceInfo = null;
    // 目标设备
    private BluetoothDevice bluetoothDevice = null;
    // 升级文件路径
    private String otaFilePath;
    // 升级回调
    private StateCallback otaCallback;
    // 重试次数
    private int retryCount = 0;
    //重连
    private RetryHandler retryHandler;

    /**
     * Handles only message 100, which connectDevice posts with a 30-second delay and which is
     * removed when the connect fails or the target reports connected, so it runs only when an
     * attempt has neither succeeded nor failed in time.
     */
    private class RetryHandler extends Handler {
        RetryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                // Give-up branch: the count is reset for the next run, the error is sent only
                // while the OTA flag is still set so an already ended run gets no second error,
                // and any known target is disconnected with exceptions only logged.
                if (retryCount >= 3) {
                    retryCount = 0;
                    if (SdkStateMonitor.getInstance().isOta()) {
                        handleConnectError();
                    }

                    try {
                        if (targetDeviceInfo != null) {
                            deviceManager.disconnect(targetDeviceInfo);
                        }
                        if (bluetoothDevice != null) {
                            deviceManager.disconnect(new SensorProDeviceInfo(bluetoothDevice));
                        }
                    }catch (Exception e){
                        LogUtils.info(TAG, "exception: " + e.getMessage());
                    }
                } else {
                    // Each retry reconnects, and connectDevice re-arms the timeout. retryCount
                    // climbs to 3 before the give-up branch runs.
                    retryCount +=1;
                    connectDevice(bluetoothDevice);
                    LogUtils.info(TAG, "[Update]: ota retry, times=" + retryCount);
                }
            }
        }
    };

    /**
     * Runs once through SingletonHolder, so the state listener is registered once and every retry
     * message is handled on the shared common thread's looper.
     */
    private OtaManager() {
        otaClient = OtaService.getInstance();
        deviceManager = DeviceManagerService.getInstance();
        registerStateCallback();

        HandlerThread handlerThread = ThreadManager.getInstance().getSensorProCommonThread();
        retryHandler = new RetryHandler(handlerThread.getLooper());
    }

    private static class SingletonHolder {
        private static final OtaManager instance = new OtaManager();
    }

    public static OtaManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Ends in one of three ways: an immediate start on the connected device; an error callback
     * (150051 while a run is active, 120003 for an unsupported name, 120009 when the version entry
     * is missing or has no filter names); or a scan whose connect later starts the transfer
     * through the state listener.
     */
    public void startOtaByDeviceInfo(final Context context, SensorProDeviceInfo deviceInfo, final String filePath, final SensorProOtaCallback sensorProOtaCallback) {
        if (SdkStateMonitor.getInstance().isOta()) {
            sensorProOtaCallback.onError(150051);
            LogUtils.error(TAG, "[Update]:upgrade executing");
            return;
        }
        StateCallback stateCallback = createOtaListener(sensorProOtaCallback);
        final DeviceInfo connectedDevice = deviceManager.getConnectedDevice();
        // Fast path: already connected to this exact address (case-insensitive) and the name
        // passes isAppChannel. The transfer starts without scanning or retry timers, in an
        // OtaSession with no target to disconnect.
        if (connectedDevice != null && connectedDevice.getDeviceAddress().equalsIgnoreCase(deviceInfo.getDeviceIdentify()) &&
                CheckUtils.isAppChannel(context, deviceInfo.getDeviceName())) {
            SdkStateMonitor.getInstance().setOta(true);
            otaClient.startOta(filePath, new OtaSession(deviceManager, null, null, stateCallback).createListener());
            return;
        }

        // Otherwise the current link and then the target itself are dropped, so scanning and
        // connecting begin from no connection.
        if (connectedDevice != null) {
            SensorProDeviceInfo disDeviceInfo = new SensorProDeviceInfo();
            disDeviceInfo.setDeviceName(connectedDevice.getDeviceName());
            disDeviceInfo.setDeviceIdentify(connectedDevice.getDeviceAddress());
            deviceManager.disconnect(disDeviceInfo);
        }

        deviceManager.disconnect(deviceInfo);

        // 检查设备名称是否支持
        if (!CheckUtils.checkSupport(context, deviceInfo.getDeviceName())) {
            sensorProOtaCallback.onError(120003);
            return;
        }

        SupportVersion versionInfo = CheckUtils.getSupport(context, deviceInfo.getDeviceName());

        if (versionInfo != null) {
            // An empty filter-name list is refused with 120009 before any run state is stored.
            if (Arrays.asList(versionInfo.getFilterNames()).isEmpty()) {
                LogUtils.error(TAG, "[Update]:version name list is empty");
                sensorProOtaCallback.onError(120009);
                return;
            }

            // Run state is written only after every check passes; bluetoothDevice is cleared so
            // isTargetDevice matches on targetDeviceInfo alone until discovery fills it in.
            otaFilePath = filePath;
            targetDeviceInfo = deviceInfo;
            bluetoothDevice = null;
            otaCallback = stateCallback;

            startDeviceDiscovery(versionInfo);
        } else {
            LogUtils.error(TAG, "[Update]:version not support");
            sensorProOtaCallback.onError(120009);
        }
    }

    /**
     * Like startOtaByDeviceInfo but with a known BluetoothDevice: there is no version lookup or
     * scan, the current link is dropped, an unsupported name fails with 120003, and connectDevice
     * is called directly.
     */
    public void startOtaByBluetoothDevice(final Context context, final BluetoothDevice bluetoothDevice, final String filePath, final SensorProOtaCallback sensorProOtaCallback) {
        if (SdkStateMonitor.getInstance().isOta()) {
            sensorProOtaCallback.onError(150051);
            LogUtils.error(TAG, "[Update]:upgrade executing");
            return;
        }
        StateCallback stateCallback = createOtaListener(sensorProOtaCallback);
        final DeviceInfo connectedDevice = deviceManager.getConnectedDevice();
        if (connectedDevice != null && connectedDevice.getDeviceAddress().equalsIgnoreCase(bluetoothDevice.getAddress())
        && CheckUtils.isAppChannel(context, bluetoothDevice.getName())) {
            SdkStateMonitor.getInstance().setOta(true);
            otaClient.startOta(filePath, new OtaSession(deviceManager, null, null, stateCallback).createListener());
            return;
        }
        deviceManager.disconnectCurrent();

        // 检查设备名称是否支持
        if (!CheckUtils.checkSupport(context, bluetoothDevice.getName())) {
            sensorProOtaCallback.onError(120003);
            return;
        }

        this.otaFilePath = filePath;
        this.bluetoothDevice = bluetoothDevice;
        // Clearing targetDeviceInfo makes isTargetDevice compare against this device's address
        // only.
        this.targetDeviceInfo = null;
        this.otaCallback = stateCallback;
        connectDevice(bluetoothDevice);
    }

    /**
     * Adapts the internal callback to the public one. OtaSession calls onSuccess when the upgrade
     * completes.
     */
    private StateCallback createOtaListener(final SensorProOtaCallback sensorProOtaCallback) {
        return new StateCallback() {
            @Override
            public void onEvent(OtaProgress progress) {
                // Passes current and total through unchanged into ReceivePackageInfo.
                sensorProOtaCallback.onProgress(new SensorProOtaCallback.ReceivePackageInfo(progress.getCurrent(), progress.getTotal()));
            }

            @Override
            public void onSuccess() {
                sensorProOtaCallback.onSuccess();
            }

            @Override
            public void onError(int errorCode) {
                sensorProOtaCallback.onError(errorCode);
            }
        };
    }

    /**
     * Resets the connection manager and scans with the version's name filters. The first
     * discovered device whose address equals the target identify string, ignoring case, is
     * connected.
     */
    private void startDeviceDiscovery(SupportVersion versionInfo) {
        ConnectionManager.getInstance().resetConnection();
        deviceManager.startScan(Arrays.asList(versionInfo.getFilterNames()), new SensorProDeviceDiscoverCallback() {
            // Belongs to one scan callback, so each discovery starts unmatched and later matches
            // cannot start a second connect.
            boolean connected = false;

            @Override
            public void onDeviceDiscovered(BluetoothDevice bluetoothDevice) {
                if (!connected && bluetoothDevice != null && bluetoothDevice.getAddress().equalsIgnoreCase(targetDeviceInfo.getDeviceIdentify())
                    && bluetoothDevice.getAddress().equalsIgnoreCase(targetDeviceInfo.getDeviceIdentify())) {
                    LogUtils.error(TAG, "[Update]:connect device " + connected);
                    connected = true;
                    // The retry handler reconnects the scanned device.
                    OtaManager.this.bluetoothDevice = bluetoothDevice;
                    connectDevice(bluetoothDevice);
                }
            }

            @Override
            public void onDeviceDiscoveryFinished() {
                LogUtils.error(TAG, "[Update]:onDeviceDiscoveryFinished() " + connected);
                // Scan end, cancel and failure send 120005 only when nothing matched and
                // retryCount has already reached 3; otherwise no error is sent from here.
                if(!connected && retryCount >= 3) {
                    handleConnectError();
                }
            }

            @Override
            public void onDeviceDiscoveryCanceled() {
                LogUtils.error(TAG, "[Update]:onDeviceDiscoveryCanceled() " + connected);
                if(!connected && retryCount >= 3) {
                    handleConnectError();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                LogUtils.error(TAG, "[Update]:not find device,case:" + errorCode);
                if(!connected && retryCount >= 3) {
                    handleConnectError();
                }
            }
        });
    }

    /**
     * Order matters: the timeout is armed and the OTA flag is set before connecting. A fast state
     * event then passes the flag check in isTargetDevice and can remove the pending timeout.
     */
    private void connectDevice(BluetoothDevice bluetoothDevice) {
        // 30秒内未连接成功则重试
        retryHandler.sendEmptyMessageDelayed(100, 30000L);
        SdkStateMonitor.getInstance().setOta(true);

        deviceManager.connectDevice(bluetoothDevice, new SensorProCallback<String>() {
            @Override
            public void onResponse(int resultCode, String result) {
                onConnectResult(resultCode, result);
            }

            public void onConnectResult(int resultCode, String address) {
                // A nonzero result ends the run at once: the timeout is removed so no retry
                // follows, the flag is cleared and 120009 is reported. A zero result does nothing
                // here, because the transfer starts from the state listener.
                if (resultCode != 0) {
                    LogUtils.error(TAG, "[Update]:connect error");
                    retryHandler.removeMessages(100);
                    SdkStateMonitor.getInstance().setOta(false);
                    if (otaCallback != null) {
                        otaCallback.onError(120009);
                    }
                }
            }
        });
    }

    /**
     * Reports 120005 and clears the flag but does not disconnect; the retry give-up branch
     * disconnects on its own.
     */
    private void handleConnectError() {
        LogUtils.error(TAG, "[Update]:onDeviceConnectError() device connect error");
        SdkStateMonitor.getInstance().setOta(false);
        if (otaCallback != null) {
            otaCallback.onError(120005);
        }
    }

    /**
     * When isTargetDevice accepts an event, the timeout is removed, the retry count reset, and a
     * new OtaSession built from the current target fields starts the transfer of otaFilePath.
     */
    private void registerStateCallback() {
        otaClient.setDeviceStateCallback(new SensorProDeviceStateCallback() {
            @Override
            public void onResponse(int resultCode, SensorProDeviceInfo sensorProDeviceInfo) {
                LogUtils.info(TAG, "[Update]: receive ota device state " + sensorProDeviceInfo.getDeviceConnectState());
                if (isTargetDevice(sensorProDeviceInfo)) {
                    retryHandler.removeMessages(100);
                    retryCount = 0;
                    LogUtils.info(TAG, "[Update]: begin ota  ");
                    OtaSession otaSession = new OtaSession(deviceManager, targetDeviceInfo, bluetoothDevice, otaCallback);
                    otaClient.startOta(otaFilePath, otaSession.createListener());
                }
            }
        });
    }

    /**
     * Every target field that is set must match the event's identify string ignoring case, and the
     * event must be STATE_CONNECTED while the OTA flag is set. Example: with only targetDeviceInfo
     * set, a connected event for the same address in lower case returns true, while the same
     * address disconnected, or any other address, returns false.
     */
    private boolean isTargetDevice(SensorProDeviceInfo deviceInfo) {
        if (targetDeviceInfo == null && bluetoothDevice == null) {
            return false;
        }
        if (targetDeviceInfo != null && !targetDeviceInfo.getDeviceIdentify().equalsIgnoreCase(deviceInfo.getDeviceIdentify())) {
            return false;
        }
        if (bluetoothDevice != null && !bluetoothDevice.getAddress().equalsIgnoreCase(deviceInfo.getDeviceIdentify())) {
            return false;
        }
        return deviceInfo.getDeviceConnectState() == BluetoothProfile.STATE_CONNECTED &&
                SdkStateMonitor.getInstance().isOta();
    }

    /**
     * Holds the devices to disconnect after one transfer; either may be null, and the fast path
     * passes both as null so its link stays up. Both outcomes clear the OTA flag, call the user
     * callback and then disconnect, logging any exception.
     */
    private static class OtaSession {
        private DeviceManagerService deviceManager = null;
        // 目标设备
        private SensorProDeviceInfo deviceInfo = null;
        // 目标设备
        private BluetoothDevice bluetoothDevice = null;

        private StateCallback callback = null;

        OtaSession(DeviceManagerService deviceManager,
                SensorProDeviceInfo deviceInfo, BluetoothDevice bluetoothDevice, StateCallback callback) {
            this.deviceManager = deviceManager;
            this.deviceInfo = deviceInfo;
            this.bluetoothDevice = bluetoothDevice;
            this.callback = callback;
        }

        StateCallback createListener() {
            return new StateCallback() {
                @Override
                public void onEvent(OtaProgress progress) {
                    if (callback != null) {
                        callback.onEvent(progress);
                    }
                }

                @Override
                public void onSuccess() {
                    LogUtils.info(TAG, "[Update]: ota success ");
                    // The flag is cleared before the callback runs, so the caller may start
                    // another upgrade from inside onSuccess.
                    SdkStateMonitor.getInstance().setOta(false);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    try {
                        if (deviceInfo != null) {
                            deviceManager.disconnect(deviceInfo);
                        }

                        if (bluetoothDevice != null) {
                            deviceManager.disconnect(new SensorProDeviceInfo(bluetoothDevice));
                        }
                    } catch (Exception e) {
                        LogUtils.info(TAG, "exception: " + e.getMessage());
                    }
                }

                @Override
                public void onError(int errorCode) {
                    LogUtils.info(TAG, "[Update]: ota error " + errorCode);
                    // As on success, the flag is cleared before the callback, so the caller may
                    // start a new run from inside onError.
                    SdkStateMonitor.getInstance().setOta(false);
                    if (callback != null) {
                        callback.onError(errorCode);
                    }

                    try {
                        if (deviceInfo != null) {
                            deviceManager.disconnect(deviceInfo);
                        }

                        if (bluetoothDevice != null) {
                            deviceManager.disconnect(new SensorProDeviceInfo(bluetoothDevice));
                        }
                    }catch (Exception e) {
                        LogUtils.info(TAG, "exception: " + e.getMessage());
                    }
                }
            };
        }
    }
}
