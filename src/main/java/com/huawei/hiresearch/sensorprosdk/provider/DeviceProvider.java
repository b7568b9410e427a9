/*
 * Exposes device scanning, connection, state monitoring, battery, time and log export as calls on
 * the DeviceManagerService singleton. Guards run before delegation: authorization failures answer
 * 120002, an active OTA blocks some connect paths with 120009, and calls that talk to a connected
 * device answer 120007 when none is connected. Results from lower layers use 100000 for success,
 * which is turned into 0 for the caller. Log export goes through TransFileService instead of the
 * device manager.
 */
package com.huawei.hiresearch.sensorprosdk.provider;

import android.bluetooth.BluetoothDevice;

import com.huawei.hiresearch.sensorprosdk.SensorApplication;
import com.huawei.hiresearch.sensorprosdk.SensorProCommonManager;
import com.huawei.hiresearch.sensorprosdk.callback.MapResponseCallback;
import com.huawei.hiresearch.sensorprosdk.callback.ResponseCallback;
import com.huawei.hiresearch.sensorprosdk.devicecontrol.DeviceManagerService;
import com.huawei.hiresearch.sensorprosdk.transfer.FileTransferRequest;
import com.huawei.hiresearch.sensorprosdk.transfer.TransFileService;
import com.huawei.hiresearch.sensorprosdk.common.utils.SdkStateMonitor;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SupportVersion;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceDiscoverCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceStateCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProTransFileCallback;
import com.huawei.hiresearch.sensorprosdk.provider.service.DeviceService;
import com.huawei.hiresearch.sensorprosdk.utils.AuthValidUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DeviceProvider implements DeviceService { // 设备
    private static final String TAG = "DeviceProvider";
    /**
     * Set once in the constructor and used by every method.
     */
    private DeviceManagerService mDeviceManager = null;

    public DeviceProvider() {
        mDeviceManager = DeviceManagerService.getInstance();
    }

    /**
     * 扫描传感器设备.
     *
     * @param filterKeys 设备名过滤关键字.
     * @param callback 回调.
     */
    @Override
    public void scanDevices(List<String> filterKeys, SensorProDeviceDiscoverCallback callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            // Scan failures are reported through onFailure, not onResponse, with 120002 when
            // authorization is not valid.
            callback.onFailure(120002);
            return;
        }
        mDeviceManager.startScan(filterKeys, callback);
    }

    @Override
    public void cancelBTDeviceDiscovery() {
        mDeviceManager.stopScan();
    }

    @Override
    public void scanDevice(int type, SensorProDeviceDiscoverCallback callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onFailure(120002);
            return;
        }
        // The type is mapped to a SupportVersion, whose filter names become the scan keys. An
        // unknown type fails with 120009. scanDevices then repeats the authorization check.
        SupportVersion version = SensorProCommonManager.getInstance().getSupportType(SensorApplication.getContext(),
            type);
        if (version != null) {
            scanDevices(Arrays.asList(version.getFilterNames()), callback);
        } else {
            callback.onFailure(120009);
        }
    }

    /**
     * 连接设备.
     */
    @Override
    public void connectBTDevice(BluetoothDevice device, SensorProCallback<String> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        // Guards run in order: authorization, then HiResearch membership (both report 120002),
        // then an OTA in progress (120009).
        if (!AuthValidUtils.isJoinHiResearchStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        if (SdkStateMonitor.getInstance().isOta()) {
            callback.onResponse(120009, null);
            return;
        }
        mDeviceManager.connectDevice(device, callback);
    }

    /**
     * 取消和设备的绑定关系.
     *
     * @param deviceInfo 删除的设备信息.
     * @param callback 回调.
     */
    @Override
    public void removeBTDevice(SensorProDeviceInfo deviceInfo, SensorProCallback<String> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        mDeviceManager.disconnectDevice(deviceInfo, callback);
    }

    /**
     * 取消指定设备的连接.
     *
     * @param deviceInfo 需要取消连接的设备信息.
     */
    public void disConnect(SensorProDeviceInfo deviceInfo) {
        // Neither disconnect method checks authorization.
        mDeviceManager.disconnect(deviceInfo);
    }

    /**
     * 取消当前连接中的设备的连接.
     */
    public void disConnectCurrent() {
        mDeviceManager.disconnectCurrent();
    }

    /**
     * 指定设备重连.
     */
    public void startReConnectThread(SensorProDeviceInfo deviceInfo, int reason) {
        // Both guards return silently, since this method has no callback to report to.
        if (!AuthValidUtils.isAuthValidStatus()) {
            return;
        }
        if (SdkStateMonitor.getInstance().isOta()) {
            return;
        }
        mDeviceManager.registerDevice(deviceInfo, reason);
    }

    /**
     * 注册设备连接状态回调.
     *
     * @param callback 回调.
     */
    public void registerStateMonitor(SensorProDeviceStateCallback callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        // This overload registers under the tag "Default", so removeStateMonitor("Default")
        // removes it.
        mDeviceManager.addStateCallback("Default", callback);
    }

    /**
     * 注册设备连接状态回调.
     *
     * @param tag 区分回调识别符.
     * @param callback 回调.
     */
    @Override
    public void registerStateMonitor(String tag, SensorProDeviceStateCallback callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        mDeviceManager.addStateCallback(tag, callback);
    }

    @Override
    public void removeStateMonitor(String tag) {
        mDeviceManager.removeStateCallback(tag);
    }

    /**
     * 连接设备
     *
     * @param callback 回调.
     */
    @Override
    public void directConnectDevice(SensorProDeviceInfo deviceInfo, SensorProCallback<String> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        // Unlike connectBTDevice, there is no OTA check before connecting here.
        if (!AuthValidUtils.isJoinHiResearchStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        mDeviceManager.connect(deviceInfo, callback);
    }

    /**
     * 查询电池电量.
     *
     * @param callback 查询结果回调.
     */
    @Override
    public void getBattery(SensorProCallback<Integer> callback) {
        // Without a connected device, it answers 120007 with null and sends no request.
        if (!mDeviceManager.isDeviceConnected()) {
            callback.onResponse(120007, null);
            return;
        }
        mDeviceManager.requestBatteryLevel(new ResponseCallback() {
            @Override
            public void onResponse(int resultCode, Object data) {
                if (100000 == resultCode) {
                    int battery = (Integer) data;
                    // Caps the reported level at 100. For example, 105 becomes 100 and 87 stays
                    // 87.
                    battery = battery <= 100 ? battery : 100;
                    callback.onResponse(0, battery);
                } else {
                    // On failure the raw code comes back with 0 as data, not null.
                    callback.onResponse(resultCode, 0);
                }
            }
        });
    }

    /**
     * 配置设备时间.
     *
     * @param time timeStamp.
     * @param callback 配置结果回调.
     */
    public void setDeviceTime(long time, SensorProCallback<Integer> callback) {
        if (!mDeviceManager.isDeviceConnected()) {
            callback.onResponse(120007, null);
            return;
        }
        mDeviceManager.syncTime(time, new ResponseCallback() {
            @Override
            public void onResponse(int resultCode, Object data) {
                if (100000 == resultCode) {
                    // On success the Integer returned by the device is passed on, unboxed.
                    callback.onResponse(0, ((Integer) data).intValue());
                } else {
                    callback.onResponse(resultCode, 0);
                }
            }
        });
    }

    /**
     * 导出固件日志.
     *
     * @param exportFilePath 日志导出路径.
     * @param callback 导出结果回调.
     */
    public void exportDeviceLog(String exportFilePath, SensorProTransFileCallback<List<String>> callback) {
        FileTransferRequest request = new FileTransferRequest(FileTransferRequest.FileType.LOG);
        // The request asks for a fixed list of fifteen log file names, to be written under
        // exportFilePath.
        String[] files = new String[] { "mcu_error.log", "gpu_error.log", "mcu_event.log", "gpu_event.log",
            "mcu_dump.log", "m3_dump.log", "dsp_dump.log", "gpu_dump.log", "mcu_debug.log", "gpu_debug.log",
            "gpu_power.log", "mcu_power.log", "gpu_fs.log", "boot_debug.log", "m3dsp_debug.log" };
        request.setFileNames(Arrays.asList(files));
        request.setOutputPath(exportFilePath);
        TransFileService.getInstance().startTransfer(request, new MapResponseCallback() {
            @Override
            public void onResponse(int resultCode, Map<String, byte[]> data) {
                if (resultCode == 100000) {
                    List<String> filePaths = new ArrayList<>();
                    // Builds one path per returned file name. For example, "/sdcard/logs" and
                    // "mcu_error.log" give "/sdcard/logs/mcu_error.log"; the list follows the
                    // map's key order.
                    for (String name : data.keySet()) {
                        filePaths.add(exportFilePath + "/" + name);
                    }
                    callback.onResponse(0, filePaths);
                } else {
                    // Non-success codes are passed through raw, with no conversion.
                    callback.onResponse(resultCode, null);
                }
            }

            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }
}
