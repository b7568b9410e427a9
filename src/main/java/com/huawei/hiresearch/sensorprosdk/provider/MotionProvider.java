/*
 * Gives client code access to daily fitness, workout, real-time workout, intensity and sedentary
 * data from a connected wearable by forwarding each request to service objects fetched once per
 * provider. Most public methods first run an auth check and answer 120002 without reaching any
 * service if it fails. Service results return through ErrorMsgConvertUtils, which either wraps the
 * caller's callback or converts a raw code, with 100000 treated as success. Sleep, intensity and
 * sedentary data come back as files that DataConvertUtils parses into typed lists. Intensity takes
 * one of two transfer paths, chosen by the connected device's item type.
 */
package com.huawei.hiresearch.sensorprosdk.provider;

import android.util.Log;

import com.huawei.hiresearch.sensorprosdk.SensorApplication;
import com.huawei.hiresearch.sensorprosdk.callback.MapResponseCallback;
import com.huawei.hiresearch.sensorprosdk.callback.ProgressResponseCallback;
import com.huawei.hiresearch.sensorprosdk.callback.ResponseCallback;
import com.huawei.hiresearch.sensorprosdk.callback.BreakPointCallback;
import com.huawei.hiresearch.sensorprosdk.collect.CustomDataService;
import com.huawei.hiresearch.sensorprosdk.devicecontrol.DeviceManagerService;
import com.huawei.hiresearch.sensorprosdk.filetransfer.CommonFileTransService;
import com.huawei.hiresearch.sensorprosdk.filetransfer.FileCollectTask;
import com.huawei.hiresearch.sensorprosdk.fitness.FitnessService;
import com.huawei.hiresearch.sensorprosdk.transfer.FileTransferRequest;
import com.huawei.hiresearch.sensorprosdk.transfer.TransFileService;
import com.huawei.hiresearch.sensorprosdk.workout.WorkOutService;
import com.huawei.hiresearch.sensorprosdk.common.utils.CheckUtils;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SupportVersion;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.FitnessDetailData;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.HeartRateZone;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.TodayMotionDataArray;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.UserProfileConfig;
import com.huawei.hiresearch.sensorprosdk.datatype.sedentary.SedentaryData;
import com.huawei.hiresearch.sensorprosdk.datatype.sleep.DsStateT;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.Intensity;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.RealTimeWorkoutData;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkOutRecord;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkOutRecordStatistics;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkoutData;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProTransFileCallback;
import com.huawei.hiresearch.sensorprosdk.provider.convert.DataConvertUtils;
import com.huawei.hiresearch.sensorprosdk.provider.convert.ErrorMsgConvertUtils;
import com.huawei.hiresearch.sensorprosdk.provider.interfaces.IMotionProvider;
import com.huawei.hiresearch.sensorprosdk.utils.AuthValidUtils;
import com.huawei.hiresearch.sensorprosdk.utils.FileRecordUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MotionProvider implements IMotionProvider {
    /**
     * Services are looked up through getInstance when the provider is created and reused for every
     * call on it.
     */
    private FitnessService mFitnessService= FitnessService.getInstance();
    private WorkOutService mWorkOutService=WorkOutService.getInstance();
    private CustomDataService customUniteService=CustomDataService.getInstance();
    private TransFileService transFileService=TransFileService.getInstance();
    private static final String TAG = "MotionProvider";

    private CommonFileTransService commonFileTransService=CommonFileTransService.getInstance();

    /**
     * Forwards the profile to the fitness service, with the caller's callback wrapped so codes
     * reach it converted.
     */
    public void configUserProfile(UserProfileConfig userProfile, SensorProCallback<byte[]> rspCallback) {
        if(!AuthValidUtils.isAuthValidStatus()){
            // 120002 is the code each auth-checked method here reports when the check fails; no
            // service is contacted and no data is returned.
            rspCallback.onResponse(120002,null);
            return;
        }
        mFitnessService.setUserProfile(userProfile, ErrorMsgConvertUtils.convertCallback(rspCallback));
    }

    @Override
    public void getTodayTotalMotion(SensorProCallback<TodayMotionDataArray> rspCallback) {
        if(!AuthValidUtils.isAuthValidStatus()){
            rspCallback.onResponse(120002,null);
            return;
        }
        mFitnessService.getTodayMotionData(ErrorMsgConvertUtils.convertCallback(rspCallback));
    }

    @Override
    public void getDetailMotionData(int startTime,int endTime, SensorProCallback<FitnessDetailData> rspCallback) {
        if(!AuthValidUtils.isAuthValidStatus()){
            rspCallback.onResponse(120002,null);
            return;
        }
        // sleep states are requested from one day before the start time
        FileTransferRequest request = new FileTransferRequest(FileTransferRequest.FileType.SLEEPFILE, startTime - 24 * 3600,endTime);
        // Only sleep_state.bin is requested, and the callback reads the same key. For example,
        // startTime 100000 opens the sleep window at 13600 (100000 - 86400), while the fitness
        // sync below still uses the original startTime.
        List<String> list = new ArrayList<>();
        list.add("sleep_state.bin");
        request.setFileNames(list);
        transFileService.startTransfer(request, new MapResponseCallback() {
            // Transfer progress is dropped, because a SensorProCallback has no progress method to
            // forward it to.
            @Override
            public void onProgress(int done, int total, int type) {

            }

            @Override
            public void onResponse(int errorCode, Map<String, byte[]> map) {
                // Stays null when the sleep file is missing or empty, so the detail sync still
                // runs, just without sleep states.
                List<DsStateT> list = null;
                // Only a successful sleep transfer goes on to the fitness sync; any other code
                // ends the request here, and its converted form is passed to the caller.
                if(errorCode== 100000){
                    byte[] sleepState = map.get("sleep_state.bin");
                    if(sleepState!=null && sleepState.length>0){
                        list = DataConvertUtils.getDsStateTList(sleepState);
                        for(DsStateT dsStateT:list){
                            LogUtils.info(TAG,"dsStateT"+dsStateT.toString());
                        }
                    }
                    // The fitness service answers the caller directly through the wrapped
                    // callback, so this provider sends no second response.
                    mFitnessService.syncFitnessDetail(startTime,endTime,list,ErrorMsgConvertUtils.convertCallback(rspCallback));
                }else{
                    rspCallback.onResponse(ErrorMsgConvertUtils.convert(errorCode),null);
                }
            }
        });


    }

    @Override
    public void configAppWorkOut(int type, SensorProCallback<byte[]> rspCallback) {
        if(!AuthValidUtils.isAuthValidStatus()){
            rspCallback.onResponse(120002,null);
            return;
        }
        // Starts typed collection in the custom data service, with type passed through unchanged.
        customUniteService.startTypedCollect(type,ErrorMsgConvertUtils.convertCallback(rspCallback));
    }


    @Override
    public void configHeartRateRange(HeartRateZone heartRateRangeParameter, SensorProCallback<byte[]> rspCallback) {
        if(!AuthValidUtils.isAuthValidStatus()){
            rspCallback.onResponse(120002,null);
            return;
        }
        // Passes the zone object on as given, with no range checking here.
        mFitnessService.queryHeartRateZone(heartRateRangeParameter,ErrorMsgConvertUtils.convertCallback(rspCallback));

    }

    @Override
    public void getSingleMotionRecords(int startTime, int endTime, SensorProCallback<List<WorkOutRecord>> rspCallback) {
        if(!AuthValidUtils.isAuthValidStatus()){
            rspCallback.onResponse(120002,null);
            return;
        }
        // The time bounds are passed unchanged; the workout service decides how they filter
        // records.
        mWorkOutService.queryWorkoutRecords(startTime,endTime, ErrorMsgConvertUtils.convertCallback(rspCallback));
    }

    @Override
    public void getSingleMotionStaticMsg(int workoutRecordId, SensorProCallback<WorkOutRecordStatistics> rspCallback) {
        if(!AuthValidUtils.isAuthValidStatus()){
            rspCallback.onResponse(120002,null);
            return;
        }
        // The id should come from a record returned by getSingleMotionRecords.
        mWorkOutService.queryWorkoutStatistics(workoutRecordId,ErrorMsgConvertUtils.convertCallback(rspCallback));
    }

    @Override
    public void getMotionMsgDetail(WorkOutRecord workOutRecord, SensorProTransFileCallback<List<WorkoutData>> rspCallback) {
        if(!AuthValidUtils.isAuthValidStatus()){
            rspCallback.onResponse(120002,null);
            return;
        }
        mWorkOutService.queryWorkoutDetails(workOutRecord, new ProgressResponseCallback<List<WorkoutData>>() {
            @Override
            public void onProgress(int curSize, int sumSize) {
                // Detail progress is always reported with type 1, unlike the file-transfer paths,
                // which pass the type on from the transfer.
                rspCallback.onProgress(new SensorProTransFileCallback.Progress(curSize,sumSize,1));
            }

            @Override
            public void onResponse(int errorCode, List<WorkoutData> data) {
                if(errorCode==100000){
                    // On success the caller gets 0 rather than the converted code, and the data
                    // list is passed through as is.
                    rspCallback.onResponse(0,data);
                }
                else{
                    rspCallback.onResponse(ErrorMsgConvertUtils.convert(errorCode),null);
                }
            }
        });
    }

    @Override
    public void switchMotionStatus(int type, int childType, SensorProCallback<byte[]> rspCallback) {
        // Caller type 0 starts a workout of type childType, and any other value sends control
        // operation 4. Only the type 0 branch drops the returned data on failure.
        if(type== 0){
            mWorkOutService.sendWorkoutStart(childType,0,new ResponseCallback<byte[]>() {
                @Override
                public void onResponse(int errorCode, byte[] data) {
                    Log.d(TAG, "switch:"+errorCode);
                    // Success keeps the returned bytes, while any failure sends null data with the
                    // converted code.
                    if(errorCode==100000){
                        rspCallback.onResponse(ErrorMsgConvertUtils.convert(errorCode),data);
                    }
                    else{
                        rspCallback.onResponse(ErrorMsgConvertUtils.convert(errorCode),null);
                    }
                }
            });
        }else{
            mWorkOutService.sendWorkoutControl(4,new ResponseCallback<byte[]>() {
                @Override
                public void onResponse(int errorCode, byte[] data) {
                    Log.d(TAG, "switch:"+errorCode);
                    // This branch passes data through whatever the code, so a failed control call
                    // may still deliver bytes.
                    rspCallback.onResponse(ErrorMsgConvertUtils.convert(errorCode),data);
                }
            });
        }
    }

    @Override
    public void noticeRealTimeWorkOut(int type) {
        // The device answer is only logged; the caller gets no result from this notice.
        mWorkOutService.noticeRealTimeWorkOut(type, new ResponseCallback<byte[]>() {
            @Override
            public void onResponse(int errorCode, byte[] data) {
                Log.d(TAG, "err_code:"+errorCode);
            }
        });
    }

    @Override
    public void registerRealtimeCallback(SensorProCallback<RealTimeWorkoutData> rspCallback) {
        // Every real-time update from the workout service reaches the caller with its code
        // converted and the payload unchanged.
        mWorkOutService.setListener(new ResponseCallback<RealTimeWorkoutData>() {
            @Override
            public void onResponse(int errorCode, RealTimeWorkoutData realTimeWorkoutData) {
                rspCallback.onResponse(ErrorMsgConvertUtils.convert(errorCode),realTimeWorkoutData);
            }
        });
    }

    //获取运动强度数据
    @Override
    public void getSportIntensity(int startTime, int endTime, SensorProTransFileCallback<List<Intensity>> callback) {
        if (!AuthValidUtils.isAuthValidStatus()) {
            callback.onResponse(120002, null);
            return;
        }
        // The range must be non-empty: equal times, such as 500 and 500, or a reversed range are
        // rejected with 120003 before any transfer starts.
        if (startTime >= endTime) {
            LogUtils.info(TAG, "getBandIntensityRawData()  startTime  endTime  is null,return");
            callback.onResponse(120003,null);
            return;
        }
        // Checked before isWatch, which would otherwise find no connected device and quietly take
        // the band path.
        if (!mFitnessService.isDeviceConnected()) {
            callback.onResponse(120007,null);
            return;
        }
        if (isWatch()) {
            //通过穿戴文件传输获取Intensity
            getWatchIntensity(startTime, endTime, callback);
        } else {
            //从文件传输获取
            getBandIntensity(startTime, endTime, callback);
        }
    }

    /**
     * Device item types 1 and 2 count as watches. With no connected device or no support entry for
     * its model, this returns false and the band path is used.
     */
    private boolean isWatch() {
        DeviceInfo deviceInfo = DeviceManagerService.getInstance().getConnectedDevice();
        if (deviceInfo != null) {
            SupportVersion supportInfo = CheckUtils.getSupport(SensorApplication.getContext(), deviceInfo.getDeviceModel());
            if (supportInfo != null) {
                if (supportInfo.getDeviceItemType() == 1
                        || supportInfo.getDeviceItemType() == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 通过文件传输获取 Intensity
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param callback  回调
     */
    private void getBandIntensity(int startTime, int endTime, SensorProTransFileCallback<List<Intensity>> callback) {
        FileTransferRequest fileTransferRequest =
                new FileTransferRequest(FileTransferRequest.FileType.INTENSITY, startTime, endTime);
        transFileService.startTransfer(fileTransferRequest, new MapResponseCallback() {
            @Override
            public void onProgress(int done, int total, int type) {
                // Transfer progress is passed through unchanged, including its type value.
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }

            @Override
            public void onResponse(int errorCode, Map<String, byte[]> map) {
                if (100000 == errorCode) {
                    // Only strength_raw_data.bin is read. If it is missing, the caller gets
                    // success (0) with a null list, not an error.
                    byte[] data = map.get("strength_raw_data.bin");
                    if (data != null) {
                        // The false flag selects the band form of the parser; the watch path
                        // passes true for its data.
                        callback.onResponse(0, DataConvertUtils.getIntensity(data, false));
                        return;
                    }
                    callback.onResponse(0, null);
                } else {
                    callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), null);
                }
            }
        });
    }

    /**
     * 通过穿戴文件传输获取  Intensity
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param callback  回调
     */
    private void getWatchIntensity(int startTime, int endTime, SensorProTransFileCallback<List<Intensity>> callback) {
        // The watch path queues a collect task on the common file transfer service instead of a
        // direct transfer, and receives one byte array rather than a name-to-bytes map.
        FileCollectTask fileCollectTask = new FileCollectTask(FileCollectTask.FileType.INTENSITY, startTime, endTime);
        commonFileTransService.enqueueTask(fileCollectTask, new BreakPointCallback() {
            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }

            @Override
            public void onResponse(int errorCode, byte[] rawData) {
                // Same handling as the band path: success with no bytes gives 0 and null, and
                // failures give the converted code.
                if (100000 == errorCode) {
                    if (rawData != null) {
                        callback.onResponse(0, DataConvertUtils.getIntensity(rawData, true));
                        return;
                    }
                    callback.onResponse(0, null);
                } else {
                    callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), null);
                }
            }
        });
    }

    /**
     * Starts a sedentary file transfer straight away and forwards progress as the band intensity
     * path does.
     */
    public void getSedentary(int startTime, int endTime, SensorProTransFileCallback<List<SedentaryData>> callback) {
        FileTransferRequest fileTransferRequest =
                new FileTransferRequest(FileTransferRequest.FileType.SEDENTARY, startTime, endTime);
        transFileService.startTransfer(fileTransferRequest, new MapResponseCallback() {
            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }

            @Override
            public void onResponse(int errorCode, Map<String, byte[]> map) {
                // The received file names are written to an SD file before the error code is
                // checked, so a failed transfer is recorded too.
                StringBuilder sb = new StringBuilder();
                for (String key : map != null ? map.keySet() : new ArrayList<String>()) {
                    sb.append(key).append(System.lineSeparator());
                }
                FileRecordUtils.saveToSdFile(sb.toString(), "sedentary_file_name_");
                if (100000 == errorCode) {
                    // Only longsit_raw_data.bin is used; a missing file yields 0 with a null list.
                    byte[] data = map.get("longsit_raw_data.bin");
                    if (data != null) {
                        // The raw bytes are also saved as text, decoded with the platform charset,
                        // before being parsed with the band flag false.
                        FileRecordUtils.saveToSdFile(new String(data), "longsit_raw_data_");
                        callback.onResponse(0, DataConvertUtils.getSedentaryData(data, false));
                        return;
                    }
                    callback.onResponse(0, null);
                } else {
                    callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), null);
                }
            }
        });
    }

}
