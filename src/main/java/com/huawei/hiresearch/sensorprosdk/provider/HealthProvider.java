/*
 * Implements IHealthProvider by forwarding health-data requests to service objects obtained in the
 * constructor and adapting their results for the caller. Real-time measurements build a
 * SensorProUniteCollectTypeConfigure for CustomDataService, and stopMeasureData and
 * stopEcgMeasureData both end a run through stopContinuousCollect. History queries use isWatch()
 * to choose a transfer path: CommonFileTransService queues a FileCollectTask and answers with one
 * byte array, while TransFileService runs a FileTransferRequest and answers with a map keyed by
 * file name. DataConvertUtils or RawOsaDataUtils parses the bytes, a service code of 100000 is
 * reported as 0, and other codes go through ErrorMsgConvertUtils. Sleep-detail queries go to
 * SleepManager, and device switch and notify calls go to FitnessService.
 */
package com.huawei.hiresearch.sensorprosdk.provider;

import com.huawei.hiresearch.sensorprosdk.SensorApplication;
import com.huawei.hiresearch.sensorprosdk.atrial.AtrialHeartService;
import com.huawei.hiresearch.sensorprosdk.callback.BreakPointCallback;
import com.huawei.hiresearch.sensorprosdk.callback.MapResponseCallback;
import com.huawei.hiresearch.sensorprosdk.callback.ResponseCallback;
import com.huawei.hiresearch.sensorprosdk.collect.CustomDataService;
import com.huawei.hiresearch.sensorprosdk.devicecontrol.DeviceManagerService;
import com.huawei.hiresearch.sensorprosdk.filetransfer.CommonFileTransService;
import com.huawei.hiresearch.sensorprosdk.filetransfer.FileCollectTask;
import com.huawei.hiresearch.sensorprosdk.fitness.FitnessService;
import com.huawei.hiresearch.sensorprosdk.core.sleep.SleepManager;
import com.huawei.hiresearch.sensorprosdk.transfer.FileTransferRequest;
import com.huawei.hiresearch.sensorprosdk.transfer.TransFileService;
import com.huawei.hiresearch.sensorprosdk.common.utils.CheckUtils;
import com.huawei.hiresearch.sensorprosdk.datatype.aragorn.TemperatureData;
import com.huawei.hiresearch.sensorprosdk.datatype.atrial.AtrialDataInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.DataCollectConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.FeatureData;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.HealthDataCollectConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.SensorProUniteCollectTypeConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SupportVersion;
import com.huawei.hiresearch.sensorprosdk.datatype.ecg.EcgInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.hr.HrData;
import com.huawei.hiresearch.sensorprosdk.datatype.osa.RRIRawFeatureData;
import com.huawei.hiresearch.sensorprosdk.datatype.osa.Spo2FilterAvgData;
import com.huawei.hiresearch.sensorprosdk.datatype.osa.Spo2RawFeatureData;
import com.huawei.hiresearch.sensorprosdk.datatype.rri.RRIData;
import com.huawei.hiresearch.sensorprosdk.datatype.rri.RriDataArray;
import com.huawei.hiresearch.sensorprosdk.datatype.sleep.SleepAllData;
import com.huawei.hiresearch.sensorprosdk.datatype.spo2.RealTimeSpo2Data;
import com.huawei.hiresearch.sensorprosdk.datatype.wearable.WearStatus;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProTransFileCallback;
import com.huawei.hiresearch.sensorprosdk.provider.convert.DataConvertUtils;
import com.huawei.hiresearch.sensorprosdk.provider.convert.ErrorMsgConvertUtils;
import com.huawei.hiresearch.sensorprosdk.provider.convert.RawOsaDataUtils;
import com.huawei.hiresearch.sensorprosdk.provider.interfaces.IHealthProvider;
import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SensorProSleepDetailCallback;
import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SleepAlgDetailData;
import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SleepStatusPoint;
import com.huawei.hiresearch.sensorprosdk.core.sleep.model.SleepDetailUserInfo;
import com.huawei.hiresearch.sensorprosdk.sleep.utils.RawDataDumpUtils;
import com.huawei.hiresearch.sensorprosdk.sleep.utils.SleepConvertUtils;
import com.huawei.hiresearch.sensorprosdk.utils.AuthValidUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 功能描述: 健康数据能力的提供类。</br>
 *
 * </p>
 * <p>
 */
public class HealthProvider implements IHealthProvider {
    /**
     * Log tag passed to every LogUtils call in this class.
     */
    private final String TAG = "HealthProvider";

    /**
     * Handles the band-style history path: takes a FileTransferRequest and answers through a
     * MapResponseCallback whose map is keyed by file name, such as "rthr_raw_data.bin".
     */
    private TransFileService transFileService;

    /**
     * Handles the queued path used for watches, OSA data and wear state: each FileCollectTask
     * answers through a BreakPointCallback with a single byte array plus progress updates.
     */
    private CommonFileTransService commonFileTransService;

    private FitnessService fitnessService;

    /**
     * Starts and stops unified real-time collection and receives the live-data callbacks set by
     * the register methods.
     */
    private CustomDataService mCustomUnitService;

    private SleepManager mSleepManager;

    /**
     * Serves atrial collection and callbacks, and its isDeviceConnected() is the connection check
     * for the RRI, sleep and wear-state history queries.
     */
    private AtrialHeartService atrialHeartService;

    /**
     * Takes each collaborator from its service's getInstance() once, so later calls on this
     * provider all go to the same service objects.
     */
    public HealthProvider() {
        this.atrialHeartService = AtrialHeartService.getInstance();
        this.transFileService = TransFileService.getInstance();
        this.commonFileTransService = CommonFileTransService.getInstance();
        this.mSleepManager = SleepManager.getInstance();
        this.mCustomUnitService = CustomDataService.getInstance();
        this.fitnessService = FitnessService.getInstance();
    }

    @Override
    @Deprecated
    public void startMeasureData(HealthDataCollectConfigure configure, SensorProCallback<byte[]> callback) {
        // Failed authorization is reported straight to the caller with the fixed code 120002, not
        // through ErrorMsgConvertUtils, and no collection starts; callback must be non-null or
        // this line throws.
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        // Copies the caller's switches into the unified configuration; isSaveInWear feeds both
        // setStorageFile and setCollectWear, and only this entry point passes an RRI collection
        // period.
        SensorProUniteCollectTypeConfigure uniteCollectTypeConfigure = new SensorProUniteCollectTypeConfigure();
        uniteCollectTypeConfigure.setCollectRRI(configure.isRriSwitch());
        uniteCollectTypeConfigure.setCollectHr(configure.isHrSwitch());
        uniteCollectTypeConfigure.setCollectSpo2(configure.isSpo2Swich());
        uniteCollectTypeConfigure.setStorageFile(configure.isSaveInWear());
        uniteCollectTypeConfigure.setRriInterval(configure.getRriCollectPeriod());
        uniteCollectTypeConfigure.setCollectWear(configure.isSaveInWear());
        uniteCollectTypeConfigure.setRealtimeMesureTimeOut(configure.getMeasureTimeOut());
        // The service's raw error code is translated by ErrorMsgConvertUtils before it reaches the
        // caller, while the byte payload is passed through unchanged.
        mCustomUnitService.startUniteCollect(uniteCollectTypeConfigure, null,
                new ResponseCallback<byte[]>() {
                    @Override
                    public void onResponse(int errorCode, byte[] data) {
                        callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), data);
                    }
                });
    }

    @Override
    public void startRealtimeMeasureData(DataCollectConfigure configure, SensorProCallback<byte[]> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        // Unlike the older startMeasureData, storage to a file is forced off here and no RRI
        // interval or wear flag is set, so those fields keep the configuration's defaults.
        SensorProUniteCollectTypeConfigure uniteCollectTypeConfigure = new SensorProUniteCollectTypeConfigure();
        uniteCollectTypeConfigure.setCollectRRI(configure.isRriSwitch());
        uniteCollectTypeConfigure.setCollectHr(configure.isHrSwitch());
        uniteCollectTypeConfigure.setCollectSpo2(configure.isSpo2Swich());
        uniteCollectTypeConfigure.setStorageFile(false);
        uniteCollectTypeConfigure.setRealtimeMesureTimeOut(configure.getMeasureTimeOut());
        mCustomUnitService.startUniteCollect(uniteCollectTypeConfigure, null,
                new ResponseCallback<byte[]>() {
                    @Override
                    public void onResponse(int errorCode, byte[] data) {
                        callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), data);
                    }
                });
    }

    @Override
    public void stopMeasureData(SensorProCallback<byte[]> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        // Ends the current continuous collection; stopEcgMeasureData uses this same service call,
        // so the two stop methods are interchangeable at the service level.
        mCustomUnitService.stopContinuousCollect(new ResponseCallback<byte[]>() {
            @Override
            public void onResponse(int errorCode, byte[] bytes) {
                callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), bytes);
            }
        });
    }


    /**
     * The register methods do no auth check; they only wrap the caller's callback with
     * ErrorMsgConvertUtils.convertCallback and hand the wrapper to the collection service, so
     * error codes arrive converted.
     */
    @Override
    public void registerNotificationHRCallback(SensorProCallback<HrData> callback) {
        mCustomUnitService.setHrCallback(ErrorMsgConvertUtils.convertCallback(callback));
    }

    @Override
    public void registerNotificationRRICallback(SensorProCallback<RRIData> callback) {
        mCustomUnitService.setRriCallback(ErrorMsgConvertUtils.convertCallback(callback));
    }

    @Override
    public void registerNotificationSpo2Callback(SensorProCallback<RealTimeSpo2Data> callback) {
        mCustomUnitService.setSpo2Callback(ErrorMsgConvertUtils.convertCallback(callback));
    }

    @Override
    public void registerNotificationECGCallback(SensorProCallback<EcgInfo> callback) {
        mCustomUnitService.setEcgInfoCallback(ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * Not part of IHealthProvider, so callers reach it only through a HealthProvider reference; it
     * wraps the callback the same way the other register methods do.
     */
    public void registerFeatureDataCallback(SensorProCallback<FeatureData> callback) {
        mCustomUnitService.setFeatureCallback(ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 注册房颤数据通知的回调
     *
     * @param callback 回调
     */
    @Override
    public void registerNotificationAtrialCallback(SensorProCallback<List<AtrialDataInfo>> callback) {
        // The wrapped callback goes to the atrial service rather than CustomDataService, so atrial
        // notifications are independent of the unified-collection callbacks.
        atrialHeartService.setCallback(ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 发起历史RRI数据采集请求
     *
     * @param startTime 历史数据开始时间 秒级unix时间戳
     * @param endTime   历史数据结束时间 秒级unix时间戳
     * @param callback  返回结果回调
     */
    @Override
    public void getRriDataHistory(int startTime, int endTime,
                                  SensorProTransFileCallback<List<RriDataArray>> callback) {
        // Only the non-watch branch runs the auth, time-range and connection checks; the watch
        // branch enqueues its task directly.
        if (isWatch()) {
            LogUtils.info(TAG, "gt2 and honor watchgt2!");
            getRriDataHistoryCommTrans(startTime, endTime, callback);
        } else {
            getRriDataHistoryTrans(startTime, endTime, callback);
        }
    }

    private void getRriDataHistoryCommTrans(int startTime, int endTime,
                                            SensorProTransFileCallback<List<RriDataArray>> callback) {
        // Watch-type RRI history goes through the common transfer queue as a single task covering
        // the requested window.
        FileCollectTask task = new FileCollectTask(FileCollectTask.FileType.WATCHGT2_RRI,
                startTime, endTime);
        commonFileTransService.enqueueTask(task, new BreakPointCallback() {
            @Override
            public void onResponse(int errorCode, byte[] data) {
                // On success, a null payload is reported as 0 with a null list, so callers must
                // treat null as "no data" rather than as a failure.
                if (100000 == errorCode) {
                    if (data == null) {
                        callback.onResponse(0, null);
                        return;
                    }
                    // Parsing uses the same getRriSamplePointCustom as the band path, so both
                    // paths hand callers the same List of RriDataArray.
                    callback.onResponse(0, DataConvertUtils.getRriSamplePointCustom(data));
                } else {
                    callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), null);
                }
            }

            @Override
            public void onProgress(int done, int total, int type) {
                // Progress counts are forwarded as-is in a new Progress object, one per service
                // update.
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }

    private void getRriDataHistoryTrans(int startTime, int endTime,
                                        SensorProTransFileCallback<List<RriDataArray>> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        // An empty or reversed window is rejected with 120003; for example startTime 100 and
        // endTime 100 fails because the test is >=, not >.
        if (startTime >= endTime) {
            LogUtils.info(TAG, "getAtrialRriHistory()  startTime  endTime  is null,return");
            callback.onResponse(120003, null);
            return;
        }
        if (!atrialHeartService.isDeviceConnected()) {
            callback.onResponse(120007, null);
            return;
        }
        // The band transfer answers with several named files; only the "dc_rri_data.bin" entry is
        // parsed below.
        FileTransferRequest rriRequest =
                new FileTransferRequest(FileTransferRequest.FileType.RRIFILE, startTime, endTime);
        transFileService.startTransfer(rriRequest, new MapResponseCallback() {
            @Override
            public void onResponse(int errorCode, Map<String, byte[]> data) {
                if (100000 == errorCode) {
                    // The map is read without a null check, unlike the SpO2 and HR band paths.
                    callback.onResponse(0, DataConvertUtils.getRriSamplePointCustom(data.get("dc_rri_data.bin")));
                } else {
                    callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), null);
                }
            }

            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }

    /**
     * 多帧数据的历史上传
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param callback  回调
     */
    public void getOsaRriData(int startTime, int endTime, SensorProTransFileCallback<List<RRIRawFeatureData>> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        FileCollectTask task = new FileCollectTask(FileCollectTask.FileType.OSA_RRI_FILE,
                startTime, endTime);
        commonFileTransService.enqueueTask(task, new BreakPointCallback() {
            @Override
            public void onResponse(int errorCode, byte[] data) {
                if (100000 == errorCode) {
                    LogUtils.info(TAG, "get osa data");
                    if (data == null) {
                        callback.onResponse(0, null);
                        return;
                    }
                    // RawOsaDataUtils parses the single returned byte array into multi-frame RRI
                    // feature records.
                    callback.onResponse(0, RawOsaDataUtils.getOsaRriData(data));
                } else {
                    callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), null);
                }
            }

            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }

    /**
     * Mirrors getOsaRriData for OSA SpO2 raw features: auth check, one queued task, and a null
     * payload reported as 0 with null.
     */
    public void getOsaSpo2Data(int startTime, int endTime, SensorProTransFileCallback<List<Spo2RawFeatureData>> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        FileCollectTask task = new FileCollectTask(FileCollectTask.FileType.OSA_SPO2_FILE,
                startTime, endTime);
        commonFileTransService.enqueueTask(task, new BreakPointCallback() {
            @Override
            public void onResponse(int errorCode, byte[] data) {
                if (100000 == errorCode) {
                    LogUtils.info(TAG, "get osa data");
                    if (data == null) {
                        callback.onResponse(0, null);
                        return;
                    }
                    callback.onResponse(0, RawOsaDataUtils.getOsaSpo2RawData(data));
                } else {
                    callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), null);
                }
            }

            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }

    @Override
    public void getSpo2DataHistory(int startTime, int endTime,
                                   SensorProTransFileCallback<List<Spo2FilterAvgData>> callback) {
        // Here, unlike getRriDataHistory and getHrDataHistory, the auth check runs before the
        // branch, so both SpO2 paths require authorization but neither checks the time range or
        // connection.
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        if (isWatch()) {
            LogUtils.info(TAG, "gt2 and honor watchgt2!");
            getSpo2DataHistoryCommonTrans(startTime, endTime, callback);
        } else {
            getSpo2DataHistoryTrans(startTime, endTime, callback);
        }
    }

    private void getSpo2DataHistoryCommonTrans(int startTime, int endTime,
                                               SensorProTransFileCallback<List<Spo2FilterAvgData>> callback) {
        // Watch path: the single byte array is parsed by DataConvertUtils.getSpo2FilterDataList.
        FileCollectTask task = new FileCollectTask(FileCollectTask.FileType.WATCHGT2_SPO2,
                startTime, endTime);
        commonFileTransService.enqueueTask(task, new BreakPointCallback() {
            @Override
            public void onResponse(int errorCode, byte[] data) {
                if (100000 == errorCode) {
                    LogUtils.info(TAG, "get Spo2DataHistoryCommonTrans");
                    if (data == null) {
                        callback.onResponse(0, null);
                        return;
                    }
                    callback.onResponse(0, DataConvertUtils.getSpo2FilterDataList(data));
                } else {
                    callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), null);
                }
            }

            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }

    private void getSpo2DataHistoryTrans(int startTime, int endTime,
                                         SensorProTransFileCallback<List<Spo2FilterAvgData>> callback) {
        // Band path: SpO2 history is requested as the OSA raw file type, and the averaged values
        // are filtered out of "osa_raw_data.bin".
        FileTransferRequest request =
                new FileTransferRequest(FileTransferRequest.FileType.OSARaw, startTime, endTime);
        transFileService.startTransfer(request, new MapResponseCallback() {
            @Override
            public void onResponse(int errorCode, Map<String, byte[]> data) {
                if (100000 == errorCode) {
                    // A null map and a missing "osa_raw_data.bin" entry are both reported as
                    // success with a null list.
                    if (data == null) {
                        callback.onResponse(0, null);
                        return;
                    }
                    byte[] spo2data = data.get("osa_raw_data.bin");
                    if (spo2data == null) {
                        callback.onResponse(0, null);
                        return;
                    }
                    callback.onResponse(0, RawOsaDataUtils.filterAvgData(spo2data));
                } else {
                    callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), null);
                }
            }

            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }

    /**
     * Decides which transfer path the history methods take; it returns true only when there is an
     * active device, a SupportVersion is found for its name, and that version's item type is 1 or
     * 2.
     */
    private boolean isWatch() {
        DeviceInfo deviceInfo = DeviceManagerService.getInstance().getActiveDevice();
        if (deviceInfo != null) {
            SupportVersion supportVersion =
                    CheckUtils.getSupport(SensorApplication.getContext(), deviceInfo.getDeviceName());
            // Any other item type, a missing SupportVersion or no active device falls back to
            // false, which selects the TransFileService path.
            if (supportVersion != null && (supportVersion.getDeviceItemType() == 1 || supportVersion.getDeviceItemType() == 2)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 发起历史Hr数据采集请求
     *
     * @param startTime 历史数据开始时间 秒级unix时间戳
     * @param endTime   历史数据结束时间 秒级unix时间戳
     * @param callback  返回结果回调
     */
    @Override
    public void getHrDataHistory(int startTime, int endTime,
                                 SensorProTransFileCallback<List<HrData>> callback) {
        // As with RRI, this method has no auth, range or connection checks on either branch.
        if (isWatch()) {
            LogUtils.info(TAG, "gt2 and honor watchgt2!");
            getHrDataHistoryCommonTrans(startTime, endTime, callback);
        } else {
            getHrDataHistoryTrans(startTime, endTime, callback);
        }
    }

    /**
     * Returns true, meaning the parsed list is suspect, when the list is null or any entry has a
     * heart rate outside 30 to 120 or a timestamp outside the window from 15 days ago to 60
     * seconds from now. An empty list returns false.
     */
    private boolean checkHrFault(List<HrData> hrDataList) {
        if (hrDataList == null) {
            return true;
        }
        // Timestamps are compared in seconds; for example with a current time of 1,700,000,000 the
        // upper bound is 1,700,000,060 and the lower bound is 1,700,000,000 minus 1,296,000, which
        // is 1,698,704,000.
        int maxTime = (int) (System.currentTimeMillis() / 1000) + 60;
        int minTime = (int) (System.currentTimeMillis() / 1000) - 15 * 3600 * 24;
        // Stops at the first bad entry, so only that entry is logged even if later ones are also
        // out of range.
        for (HrData hrData : hrDataList) {
            if (hrData.getHrValue() < 30 || hrData.getHrValue() > 120) {
                LogUtils.warn(TAG , "hr error" + hrData.toString());
                return true;
            } else if (hrData.getDataStamp() > maxTime) {
                LogUtils.warn(TAG , "hr time error" + hrData.toString());
                return true;
            } else if(hrData.getDataStamp() < minTime) {
                LogUtils.warn(TAG , "hr time error2" + hrData.toString());
                return true;
            }
        }
        return false;
    }

    private void getHrDataHistoryCommonTrans(int startTime, int endTime,
                                             SensorProTransFileCallback<List<HrData>> callback) {
        FileCollectTask task = new FileCollectTask(FileCollectTask.FileType.WATCHGT2_HR,
                startTime, endTime);
        commonFileTransService.enqueueTask(task, new BreakPointCallback() {
            @Override
            public void onResponse(int errorCode, byte[] data) {
                if (100000 == errorCode) {
                    // Unlike the other watch paths, an empty array is also treated as no data
                    // here, which keeps an empty buffer away from the parser.
                    if (data == null || data.length <= 0) {
                        callback.onResponse(0, null);
                        return;
                    }

                    List<HrData> result = DataConvertUtils.getHrData(data);
                    // A suspect result still goes to the caller, but with code 66666 instead of 0,
                    // after the raw bytes are saved through RawDataDumpUtils under the label
                    // "hrfault"; callers must check the code before trusting the list.
                    if(checkHrFault(result)) {
                        RawDataDumpUtils.saveByteInputToSdFile(data , "hrfault");
                        callback.onResponse(66666, result);
                    } else {
                        callback.onResponse(0, result);
                    }
                } else {
                    callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), null);
                }
            }

            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }

    private void getHrDataHistoryTrans(int startTime, int endTime,
                                       SensorProTransFileCallback<List<HrData>> callback) {
        // Band HR history is read from the "rthr_raw_data.bin" entry and parsed by
        // RawOsaDataUtils, and no range check is applied to its values.
        FileTransferRequest request =
                new FileTransferRequest(FileTransferRequest.FileType.HRFILE, startTime, endTime);
        transFileService.startTransfer(request, new MapResponseCallback() {
            @Override
            public void onResponse(int errorCode, Map<String, byte[]> data) {
                if (100000 == errorCode) {
                    if (data == null) {
                        callback.onResponse(0, null);
                        return;
                    }
                    byte[] hrData = data.get("rthr_raw_data.bin");
                    if (hrData == null) {
                        callback.onResponse(0, null);
                        return;
                    }
                    callback.onResponse(0, RawOsaDataUtils.getHrDataList(hrData));
                } else {
                    callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), null);
                }
            }

            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }

    /**
     * 发起历史sleep数据采集请求
     *
     * @param startTime 历史数据开始时间 秒级unix时间戳
     * @param endTime   历史数据结束时间 秒级unix时间戳
     * @param callback  返回结果回调
     */
    @Override
    public void getSleepDataHistory(int startTime, int endTime,
                                    SensorProTransFileCallback<SleepAllData> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        // Same guard order as the RRI band path: auth, then the window, then connection through
        // the atrial service, each failing with its own fixed code.
        if (startTime >= endTime) {
            LogUtils.info(TAG, "getSleepDataHistory()  startTime  endTime  is null,return");
            callback.onResponse(120003, null);
            return;
        }
        if (!atrialHeartService.isDeviceConnected()) {
            callback.onResponse(120007, null);
            return;
        }
        FileTransferRequest sleepRequest =
                new FileTransferRequest(FileTransferRequest.FileType.SLEEPFILE, startTime, endTime);
        transFileService.startTransfer(sleepRequest, new MapResponseCallback() {
            @Override
            public void onResponse(int errorCode, Map<String, byte[]> data) {
                if (100000 == errorCode) {
                    // A success with a null or empty map is reported through
                    // ErrorMsgConvertUtils.convert(100000) with null rather than as 0, unlike the
                    // other history methods.
                    if (data != null && data.size() > 0) {
                        SleepAllData sleepAllData = new SleepAllData();
                        if (data.containsKey("sleep_state.bin")) {
                            byte[] sleepState = data.get("sleep_state.bin");
                            // An empty or absent "sleep_state.bin" leaves the state list unset,
                            // which blocks the PPG parse below.
                            if (sleepState != null && sleepState.length > 0) {
                                sleepAllData.setDsStateTList(DataConvertUtils.getDsStateTList(sleepState));
                            }
                        }
                        if (data.containsKey("sleep_data.bin")) {
                            byte[] sleepData = data.get("sleep_data.bin");
                            // The PPG file is parsed only after the state list has been set, so a
                            // transfer with "sleep_data.bin" but no usable state file returns a
                            // SleepAllData with neither list filled.
                            if (sleepData != null && sleepAllData.getDsStateTList() != null) {
                                sleepAllData.setSleepPpgDataArray(DataConvertUtils.getSleepDataList(sleepData));
                            }
                        }
                        // Clears the map the transfer service handed over once both files have
                        // been read; any other holder of that map sees it empty afterwards.
                        data.clear();
                        callback.onResponse(0, sleepAllData);
                    } else {
                        callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), null);
                    }
                } else {
                    callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), null);
                }
            }

            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }

    /**
     * 发起手表，手环佩戴状态数据请求
     *
     * @param startTime 历史数据开始时间 秒级unix时间戳
     * @param endTime   历史数据结束时间 秒级unix时间戳
     * @param callback  返回结果回调
     */
    @Override
    public void getWearableState(int startTime, int endTime,
                                 SensorProTransFileCallback<List<WearStatus>> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        if (startTime >= endTime) {
            LogUtils.info(TAG, "getWearableState()  startTime  endTime  is null,return");
            callback.onResponse(120003, null);
            return;
        }
        if (!atrialHeartService.isDeviceConnected()) {
            callback.onResponse(120007, null);
            return;
        }
        // 如果是watch走公共传输
        if (isWatch()) {
            getWatchWearState(startTime, endTime, callback);
        } else {
            getBandWearableState(startTime, endTime, callback);
        }
    }

    private void getWatchWearState(int startTime, int endTime,
                                   SensorProTransFileCallback<List<WearStatus>> callback) {
        FileCollectTask task = new FileCollectTask(FileCollectTask.FileType.WEARABLE,
                startTime, endTime);
        commonFileTransService.enqueueTask(task, new BreakPointCallback() {
            @Override
            public void onResponse(int errorCode, byte[] data) {
                if (100000 == errorCode) {
                    // On success the code is still passed through ErrorMsgConvertUtils rather than
                    // fixed at 0, and a null payload goes straight to getWearStatus.
                    callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), DataConvertUtils.getWearStatus(data));
                } else {
                    callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), null);
                }
            }

            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }

    private void getBandWearableState(int startTime, int endTime,
                                      SensorProTransFileCallback<List<WearStatus>> callback) {
        FileTransferRequest wearRequest =
                new FileTransferRequest(FileTransferRequest.FileType.WEAR, startTime, endTime);
        transFileService.startTransfer(wearRequest, new MapResponseCallback() {
            @Override
            public void onResponse(int errorCode, Map<String, byte[]> data) {
                if (100000 == errorCode) {
                    // Reads "hwd_raw_data.bin" from the map without a null check on the map
                    // itself; a missing entry is reported as 0 with a null list.
                    byte[] bytes = data.get("hwd_raw_data.bin");
                    if (bytes != null) {
                        callback.onResponse(0, DataConvertUtils.getBandWearStatus(bytes));
                    } else {
                        callback.onResponse(0, null);
                    }
                } else {
                    callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), null);
                }
            }

            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }

    @Override
    public void getTemperatureData(int startTime, int endTime,
                                   SensorProTransFileCallback<List<TemperatureData>> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        if (startTime >= endTime) {
            LogUtils.info(TAG, "getTemperatureData()  startTime  endTime  is null,return");
            callback.onResponse(120003, null);
            return;
        }
        // Temperature always uses the common transfer service, so the connection check is made on
        // that service rather than the atrial service used by the other history methods.
        if (!CommonFileTransService.getInstance().isDeviceConnected()) {
            callback.onResponse(120007, null);
            return;
        }
        FileCollectTask task =
                new FileCollectTask(FileCollectTask.FileType.TEMPERATURE, startTime, endTime);
        CommonFileTransService.getInstance().enqueueTask(task, new BreakPointCallback() {
            @Override
            public void onResponse(int errorCode, byte[] data) {
                // Success with data reports 0 and the list; anything else goes through
                // ErrorMsgConvertUtils, so a success with no payload is 0 with null.
                if (100000 == errorCode && data != null) {
                    callback.onResponse(0, DataConvertUtils.getTemperatureData(data));
                } else {
                    callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), null);
                }
            }

            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }

    /**
     * 场景一，查询全部的睡眠详情
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param callback  返回结果回调
     */
    @Override
    public void getSleepDetails(SleepDetailUserInfo profile, int startTime, int endTime,
                                SensorProSleepDetailCallback<SleepAlgDetailData> callback) {
        // With no callback there is nobody to report to, so the call only logs and returns.
        if (callback == null) {
            LogUtils.info(TAG, "getSleepDetails()  callback  is null, return");
            return;
        }
        // A null profile and a bad window share code 120003; otherwise the caller's callback goes
        // to SleepManager unchanged, so its status codes are not translated here.
        if (profile == null || startTime >= endTime) {
            LogUtils.info(TAG, "getSleepDetails()  startTime  endTime  is null, return");
            callback.onResponse(120003, null);
            return;
        }
        mSleepManager.queryDetails(profile, startTime, endTime, callback);
    }

    /**
     * 场景一，查询睡眠相关指标 使用{@link SleepStatusPoint}
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param callback  返回结果回调
     */
    @Override
    public void getSleepStatusDetails(SleepDetailUserInfo profile, int startTime, int endTime,
                                      SensorProSleepDetailCallback<List<SleepStatusPoint>> callback) {
        if (callback == null) {
            LogUtils.info(TAG, "getSleepDetails()  callback  is null, return");
            return;
        }
        if (profile == null || startTime >= endTime) {
            LogUtils.info(TAG, "getSleepDetails()  startTime  endTime  is null, return");
            callback.onResponse(120003, null);
            return;
        }
        // Wraps the caller's callback: progress is relayed as-is, and the SleepAlgDetailData
        // result is turned into a list of SleepStatusPoint by SleepConvertUtils before delivery,
        // with the status passed through untranslated.
        mSleepManager.queryDetails(profile, startTime, endTime, new SensorProSleepDetailCallback<SleepAlgDetailData>() {
            @Override
            public void onProgress(int completed, int total) {
                callback.onProgress(completed, total);
            }

            @Override
            public void onResponse(int status, SleepAlgDetailData result) {
                callback.onResponse(status, SleepConvertUtils.convertToStatusPoint(result));
            }
        });
    }

    @Override
    public void startEcgMeasureData(long timeOut, SensorProCallback<byte[]> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        SensorProUniteCollectTypeConfigure uniteCollectTypeConfigure =
                new SensorProUniteCollectTypeConfigure();
        // ECG collection is switched on with parsing off; only this overload sets a measurement
        // timeout, while the overload without one leaves the configuration's default.
        uniteCollectTypeConfigure.setCollectEcg(true);
        uniteCollectTypeConfigure.setParseData(false);
        uniteCollectTypeConfigure.setRealtimeMesureTimeOut(timeOut);
        mCustomUnitService.startUniteCollect(uniteCollectTypeConfigure, null,
                new ResponseCallback<byte[]>() {
                    @Override
                    public void onResponse(int errorCode, byte[] data) {
                        callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), data);
                    }
                });
    }

    @Override
    public void startEcgMeasureData(SensorProCallback<byte[]> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        // Same configuration as the timed overload minus the timeout; both report through
        // ErrorMsgConvertUtils with the byte payload unchanged.
        SensorProUniteCollectTypeConfigure uniteCollectTypeConfigure =
                new SensorProUniteCollectTypeConfigure();
        uniteCollectTypeConfigure.setCollectEcg(true);
        uniteCollectTypeConfigure.setParseData(false);
        mCustomUnitService.startUniteCollect(uniteCollectTypeConfigure, null,
                new ResponseCallback<byte[]>() {
                    @Override
                    public void onResponse(int errorCode, byte[] data) {
                        callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), data);
                    }
                });
    }

    @Override
    public void stopEcgMeasureData(SensorProCallback<byte[]> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        mCustomUnitService.stopContinuousCollect(new ResponseCallback<byte[]>() {
            @Override
            public void onResponse(int errorCode, byte[] bytes) {
                callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), bytes);
            }
        });
    }

    /**
     * 开始房颤测试
     *
     * @param callback 回调结果
     */
    @Override
    public void startAtriaMeasureData(SensorProCallback<byte[]> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        // Start and stop share requestCollect and differ only in the value passed: this method
        // passes 1 and stopAtriaMeasureData passes 2.
        atrialHeartService.requestCollect(1, ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 停止房颤测试
     *
     * @param callback 回调结果
     */
    @Override
    public void stopAtriaMeasureData(SensorProCallback<byte[]> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        atrialHeartService.requestCollect(2, ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 打开手表/手环睡眠算法开关
     *
     * @param callback 回调结果
     */
    @Override
    public void openScientificSleepSwitch(SensorProCallback<byte[]> callback) {
        LogUtils.info(TAG, "enter provider openScientificSleepSwitch()");
        // None of the FitnessService methods below check authorization; each passes an int to
        // choose the action, here 1 to open and 0 in closeScientificSleepSwitch.
        fitnessService.setScientificSleepSwitch(1, ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 关闭手表/手环睡眠算法开关
     *
     * @param callback 回调
     */
    @Override
    public void closeScientificSleepSwitch(SensorProCallback<byte[]> callback) {
        fitnessService.setScientificSleepSwitch(0, ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 打开手表/手环实时心率开关
     *
     * @param callback 回调
     */
    @Override
    public void openHrActualSwitch(SensorProCallback<byte[]> callback) {
        // The real-time HR switch uses setFitnessSwitch with 1 here and 0 in closeHrActualSwitch.
        fitnessService.setFitnessSwitch(1, ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 关闭手表/手环实时心率开关
     *
     * @param callback 回调
     */
    @Override
    public void closeHrActualSwitch(SensorProCallback<byte[]> callback) {
        fitnessService.setFitnessSwitch(0, ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 下发通知手表，进入睡眠状态
     *
     * @param callback 回调
     */
    @Override
    public void notifyAsleep(SensorProCallback<byte[]> callback) {
        // The order of values is the reverse of the switch methods: notifyAsleep sends 0 and
        // notifyAwake sends 1 to notifySleepStatus.
        fitnessService.notifySleepStatus(0, ErrorMsgConvertUtils.convertCallback(callback));
    }

    /**
     * 下发通知手表，退出睡眠状态
     *
     * @param callback 回调
     */
    @Override
    public void notifyAwake(SensorProCallback<byte[]> callback) {
        // Passes 1 to notifySleepStatus; the callback is wrapped so the service's error code
        // reaches the caller already converted.
        fitnessService.notifySleepStatus(1, ErrorMsgConvertUtils.convertCallback(callback));
    }
}
