/*
 * Forwards custom data collection, alarm and file-transfer requests from SDK callers to
 * CustomDataService, AlarmService, CommonFileTransService and TransFileService. Most collection
 * methods first check AuthValidUtils and answer 120002 with null data without calling the service
 * when authorization is not valid. Result codes go back through ErrorMsgConvertUtils wrappers,
 * except in the callback registrations and customTransferFile, which pass codes on unchanged. SpO2
 * history is fetched through one of two transfer paths, chosen by the type of the active device.
 */
package com.huawei.hiresearch.sensorprosdk.provider;

import com.huawei.hiresearch.sensorprosdk.SensorApplication;
import com.huawei.hiresearch.sensorprosdk.alarm.AlarmService;
import com.huawei.hiresearch.sensorprosdk.callback.BreakPointCallback;
import com.huawei.hiresearch.sensorprosdk.callback.MapResponseCallback;
import com.huawei.hiresearch.sensorprosdk.callback.ResponseCallback;
import com.huawei.hiresearch.sensorprosdk.collect.CustomDataService;
import com.huawei.hiresearch.sensorprosdk.devicecontrol.DeviceManagerService;
import com.huawei.hiresearch.sensorprosdk.filetransfer.CommonFileTransService;
import com.huawei.hiresearch.sensorprosdk.filetransfer.FileCollectTask;
import com.huawei.hiresearch.sensorprosdk.transfer.FileTransferRequest;
import com.huawei.hiresearch.sensorprosdk.transfer.TransFileService;
import com.huawei.hiresearch.sensorprosdk.common.utils.CheckUtils;
import com.huawei.hiresearch.sensorprosdk.datatype.alarm.AlarmClock;
import com.huawei.hiresearch.sensorprosdk.datatype.collectfile.CollectTaskStatus;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.FeatureData;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.SensorProEcgSceneConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.SensorProUniteCollectTypeConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.SensorProUnitePPGConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SupportVersion;
import com.huawei.hiresearch.sensorprosdk.datatype.ecg.EcgData;
import com.huawei.hiresearch.sensorprosdk.datatype.osa.Spo2RawData;
import com.huawei.hiresearch.sensorprosdk.datatype.sensor.SensorData;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProTransFileCallback;
import com.huawei.hiresearch.sensorprosdk.provider.convert.DataConvertUtils;
import com.huawei.hiresearch.sensorprosdk.provider.convert.ErrorMsgConvertUtils;
import com.huawei.hiresearch.sensorprosdk.provider.convert.RawOsaDataUtils;
import com.huawei.hiresearch.sensorprosdk.provider.interfaces.ICustomProvider;
import com.huawei.hiresearch.sensorprosdk.utils.AuthValidUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;
import com.huawei.hiresearch.sensorprosdk.utils.TimeUtils;

import java.util.List;
import java.util.Map;

/**
 * The only state is the two service singletons fetched in the constructor, plus the static
 * recordFileName.
 */
public class CustomProvider implements ICustomProvider { // 自定义数据采集.
    private static final String TAG = "CustomProvider";
    /**
     * Static and public, so every instance and outside code share it; it stays empty until
     * startActiveAndOfflineCustomData sets it to "RawData_" followed by the formatted current
     * time.
     */
    public static String recordFileName = ""; // 手动采集文件名称
    private CustomDataService mCustomUnitService = null;

    private CommonFileTransService commonFileTransService = null;

    public CustomProvider() {
        mCustomUnitService = CustomDataService.getInstance();
        commonFileTransService = CommonFileTransService.getInstance();
    }

    @Override
    public void registerCallback(SensorProCallback<byte[]> callback) {
        // The wrapper passes the result code and payload through unchanged, with no
        // ErrorMsgConvertUtils translation.
        mCustomUnitService.setRawDataCallback(new ResponseCallback<byte[]>() {
            @Override
            public void onResponse(int resultCode, byte[] data) {
                callback.onResponse(resultCode, data);
            }
        });
    }

    @Override
    public void registerEcgCallback(SensorProCallback<EcgData> callback) {
        mCustomUnitService.setEcgDataCallback(new ResponseCallback<EcgData>() {
            @Override
            public void onResponse(int resultCode, EcgData data) {
                callback.onResponse(resultCode, data);
            }
        });
    }

    @Override
    public void registerSensorCallback(SensorProCallback<SensorData> callback) {
        mCustomUnitService.setSensorCallback(new ResponseCallback<SensorData>() {
            @Override
            public void onResponse(int resultCode, SensorData data) {
                callback.onResponse(resultCode, data);
            }
        });
    }

    /**
     * 注册特征值回调
     *
     * @param callback 注册回调接口
     */
    public void registerFeatureDataCallback(SensorProCallback<FeatureData> callback) {
        mCustomUnitService.setFeatureCallback(new ResponseCallback<FeatureData>() {
            @Override
            public void onResponse(int resultCode, FeatureData data) {
                callback.onResponse(resultCode, data);
            }
        });
    }

    @Override
    public void startCollectEcgData(SensorProEcgSceneConfigure configure,
                                    SensorProCallback<byte[]> callback) {
        // The authorization check comes first, so an unauthorized caller gets 120002 and the
        // service is never reached.
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        // Result codes reach the caller after ErrorMsgConvertUtils.convertCallback has wrapped the
        // callback.
        mCustomUnitService.startEcgSceneCollect(configure, ErrorMsgConvertUtils.convertCallback(callback));
    }

    @Override
    public void stopCollectEcgData(SensorProCallback<byte[]> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        mCustomUnitService.stopCollect(ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 开始传感器数据采集.
     *
     * @param customConfig       传感器类型和采样率.
     * @param ppgConfig     ppg配置.
     * @param callback   传感器启动结果回调.
     */
    @Override
    public void startCollectCustomData(SensorProUniteCollectTypeConfigure customConfig,
                                 SensorProUnitePPGConfigure ppgConfig, SensorProCallback<byte[]> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        mCustomUnitService.startUniteCollect(customConfig, ppgConfig, ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 开始传感器主动和离线数据采集.
     *
     * @param activateConfig       传感器类型和采样率.
     * @param offlineConfig       传感器类型和采样率.
     * @param ppgConfig     ppg配置.
     * @param callback   传感器启动结果回调.
     */
    public void startActiveAndOfflineCustomData(SensorProUniteCollectTypeConfigure activateConfig, SensorProUniteCollectTypeConfigure offlineConfig,
                                 SensorProUnitePPGConfigure ppgConfig, SensorProCallback<byte[]> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        // The file name is set before the service call, so it changes even when the start later
        // reports a failure.
        recordFileName = "RawData_" + TimeUtils.formatTime(System.currentTimeMillis());
        mCustomUnitService.startActiveAndOfflineCollect(activateConfig, offlineConfig, ppgConfig, ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 停止传感器数据采集.
     *
     * @param callback 停止后回调.
     */
    @Override
    public void stopCollectCustomData(SensorProCallback<byte[]> callback) {
        // Unlike the start methods, there is no authorization check here, so stopping is forwarded
        // in any auth state.
        mCustomUnitService.stopContinuousCollect(ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 查询传感器数据采集状态.
     *
     * @param callback 传感器数据采集状态回调.
     */
    @Override
    public void readCustomConfigMessage(SensorProCallback<CollectTaskStatus> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        mCustomUnitService.queryCollectTaskStatus(ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 清空指定数据.
     *
     * @param callback 清空指定数据回调.
     */
    @Override
    public void clearCustomData(SensorProCallback<byte[]> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        // The overload with no type passes type 0 to setCollectMode.
        mCustomUnitService.setCollectMode(0, ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 清空指定数据.
     *
     * @param type      清空数据类型.
     * @param callback  清空指定数据回调.
     */
    public void clearCustomData(int type, SensorProCallback<byte[]> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        mCustomUnitService.setCollectMode(type, ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 配置指定采集任务
     *
     * @param propertyIndex propertyIndex.
     * @param callback 配置指定采集任务
     */
    @Override
    public void configSpo2(int propertyIndex, SensorProCallback<byte[]> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        mCustomUnitService.stopTypedCollect(propertyIndex, ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 查询闹钟.
     *
     * @param callback 查询结果回调.
     */
    @Override
    public void queryAlarmClock(SensorProCallback<List<AlarmClock>> callback) {
        // Both alarm methods skip the authorization check and go straight to the AlarmService
        // singleton.
        AlarmService.getInstance().queryAlarmClock(ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 设置闹钟.
     *
     * @param alarmClock 闹钟参数.
     * @param callback 设置结果回调.
     */
    @Override
    public void configAlarmClock(List<AlarmClock> alarmClock, SensorProCallback<byte[]> callback) {
        AlarmService.getInstance().configAlarmClock(alarmClock, ErrorMsgConvertUtils.convertCallback(callback));
    }

    public void customTransferFile(int fileType, int fileId, String filePath, int offset, SensorProTransFileCallback<byte[]> callback) {
        // Both time fields are 0 here; the file is picked by path, type and id, and transfer
        // begins at the given offset.
        FileCollectTask fileCollectTask = new FileCollectTask(0, 0, filePath, fileType);
        fileCollectTask.setFileId(fileId);
        fileCollectTask.setOffset(offset);
        commonFileTransService.enqueueTask(fileCollectTask, new BreakPointCallback() {
            @Override
            public void onResponse(int resultCode, byte[] data) {
                // The service's success code 100000 becomes 0 for the caller, along with the data,
                // which may be null. Any other code is passed through raw, not converted as in the
                // SpO2 paths.
                if (100000 == resultCode) {
                    if (data != null) {
                        callback.onResponse(0, data);
                    } else {
                        callback.onResponse(0, null);
                    }
                } else {
                    callback.onResponse(resultCode, null);
                }
            }

            @Override
            public void onProgress(int done, int total, int type) {
                // Each progress report is wrapped in a new Progress holding done, total and type
                // as received.
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }

    public void getCustomSpo2Data(int startTime, int endTime, SensorProTransFileCallback<List<Spo2RawData>> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        // Watch-type devices use the queued common file transfer; all other devices, including
        // when no device is active, use the TransFileService path.
        if (isWatch()) {
            LogUtils.info(TAG, "gt2 and honor watchgt2!");
            getSpo2DataHistoryCommonTrans(startTime, endTime, callback);
        } else {
            getSpo2DataHistoryTrans(startTime, endTime, callback);
        }
    }

    private void getSpo2DataHistoryTrans(int startTime, int endTime, SensorProTransFileCallback<List<Spo2RawData>> callback) {
        // Requests the OSARaw file type for the time range. On success the map is keyed by file
        // name, and only the "osa_raw_data.bin" entry is parsed, by
        // RawOsaDataUtils.getSpo2RawDataBand.
        FileTransferRequest request = new FileTransferRequest(FileTransferRequest.FileType.OSARaw, startTime, endTime);
        TransFileService.getInstance().startTransfer(request, new MapResponseCallback() {
            @Override
            public void onResponse(int resultCode, Map<String, byte[]> data) {
                if (100000 == resultCode) {
                    if ((data != null) && data.get("osa_raw_data.bin") != null) {
                        byte[] rawData = data.get("osa_raw_data.bin");
                        callback.onResponse(0, RawOsaDataUtils.getSpo2RawDataBand(rawData));
                    } else {
                        // A success with no map or no such entry still reports 0, with null data.
                        callback.onResponse(0, null);
                    }
                } else {
                    callback.onResponse(ErrorMsgConvertUtils.convert(resultCode), null);
                }
            }

            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }

    private boolean isWatch() {
        // Returns true only when there is an active device, its name matches SupportVersion data,
        // and the item type is 1, 2 or 6. For example, with no active device the result is false.
        DeviceInfo deviceInfo = DeviceManagerService.getInstance().getActiveDevice();
        if (deviceInfo != null) {
            SupportVersion supportVersion = CheckUtils.getSupport(SensorApplication.getContext(), deviceInfo.getDeviceName());
            if (supportVersion != null) {
                if (supportVersion.getDeviceItemType() == 1 || supportVersion.getDeviceItemType() == 2 || supportVersion.getDeviceItemType() == 6) {
                    return true;
                }
            }
        }
        return false;
    }

    private void getSpo2DataHistoryCommonTrans(int startTime, int endTime,
        SensorProTransFileCallback<List<Spo2RawData>> callback) {
        // Queues a WATCHGT2_SPO2 task for the time range; the bytes returned are parsed by
        // DataConvertUtils.getSpo2RawDataList.
        FileCollectTask fileCollectTask = new FileCollectTask(FileCollectTask.FileType.WATCHGT2_SPO2, startTime, endTime);
        commonFileTransService.enqueueTask(fileCollectTask, new BreakPointCallback() {
            @Override
            public void onResponse(int resultCode, byte[] data) {
                if (100000 == resultCode) {
                    if (data != null) {
                        callback.onResponse(0, DataConvertUtils.getSpo2RawDataList(data));
                    } else {
                        callback.onResponse(0, null);
                    }
                } else {
                    callback.onResponse(ErrorMsgConvertUtils.convert(resultCode), null);
                }
            }

            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }
}
