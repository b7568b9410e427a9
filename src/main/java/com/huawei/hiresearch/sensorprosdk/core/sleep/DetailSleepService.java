/*
 * Downloads a device's sleep binary files for a time range and turns them into a detailed sleep
 * result using a native sleep data provider. queryDetail checks the range and the connection, then
 * starts the download through SleepDownloadProvider and reports download progress as 0 to 85
 * percent. When the files arrive, the computation is posted to the shared SensorPro common thread,
 * which reports 100 percent and then the parsed result. The age and gender given to setUserInfo
 * must be set before a download completes, or the result is error 2011. All results go to
 * whichever callback the most recent queryDetail stored.
 */
package com.huawei.hiresearch.sensorprosdk.core.sleep;

import android.os.Handler;

import com.huawei.coresleepresult.HwCoreSleepDataProvider;
import com.huawei.hiresearch.sensorprosdk.core.sleep.model.SleepDetailBinData;
import com.huawei.hiresearch.sensorprosdk.core.sleep.model.SleepDetailUserInfo;
import com.huawei.hiresearch.sensorprosdk.devicemgr.HwDeviceManager;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProTransFileCallback;
import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SensorProSleepDetailCallback;
import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SleepAlgDetailData;
import com.huawei.hiresearch.sensorprosdk.sleep.utils.ParseObjectUtils;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.Map;

/**
 * 详细睡眠结果
 *
 */
public class DetailSleepService {
    private static final String TAG = "DetailSleepService";

    /**
     * Lazily created singleton; getInstance uses a class-level lock with a second null check so
     * concurrent first calls build only one instance.
     */
    private static DetailSleepService detailSleepService;

    /**
     * Guards userInfo and the provider calls, so setUserInfo cannot change age or gender while a
     * computation is passing them to the provider.
     */
    private final Object lock = new Object();

    private HwCoreSleepDataProvider sleepDataProvider;

    private SleepDetailUserInfo userInfo;

    private Handler handler;

    /**
     * Shared by every download in flight: a later queryDetail overwrites it, so results and
     * progress of an earlier download go to the newer callback.
     */
    private SensorProSleepDetailCallback<SleepAlgDetailData> detailCallback;

    private SensorProCallback<SleepAlgDetailData> resultCallback;

    public static DetailSleepService getInstance() {
        if (detailSleepService == null) {
            synchronized (DetailSleepService.class) {
                if (detailSleepService == null) {
                    detailSleepService = new DetailSleepService();
                }
            }
        }
        return detailSleepService;
    }

    private DetailSleepService() {
        sleepDataProvider = new HwCoreSleepDataProvider();
        // Computation is posted to this handler, so it runs on the common thread's looper rather
        // than on the thread that delivers the download callback.
        handler = new Handler(ThreadManager.getInstance().getSensorProCommonThread().getLooper());
    }

    /**
     * Creates the info object on first use and then overwrites both values; there is no way to
     * clear it once set.
     */
    public void setUserInfo(int age, int gender) {
        synchronized (lock) {
            if (userInfo == null) {
                userInfo = new SleepDetailUserInfo();
            }
            userInfo.setAge(age);
            userInfo.setGender(gender);
        }
    }

    /**
     * 查询详细睡眠结果
     */
    public void queryDetail(int startTime, int endTime, SensorProSleepDetailCallback<SleepAlgDetailData> callback) {
        // The range is checked before the null callback, so an invalid range with a null callback
        // returns silently, as does any call with a null callback.
        if (endTime <= startTime) {
            if (callback != null) {
                callback.onResponse(2010, null);
            }
            return;
        }
        if (callback == null) {
            return;
        }
        detailCallback = callback;
        // Any connection state other than 2 ends the request with 120007 before a download is
        // started.
        if (HwDeviceManager.getInstance().getConnectState() != 2) {
            detailCallback.onResponse(120007, null);
            return;
        }
        SleepDownloadProvider.getInstance()
                .downloadSleepBinFile(startTime, endTime, new SensorProTransFileCallback<Map<String, byte[]>>() {
                    @Override
                    public void onResponse(int errorCode, Map<String, byte[]> map) {
                        onFileMapReceived(errorCode, map);
                    }

                    @Override
                    public void onProgress(SensorProTransFileCallback.Progress progress) {
                        // Scales download progress into 0..85, leaving the rest for the
                        // computation; for example 50 of 200 bytes done gives 50 * 85 / 200, about
                        // 21. A total size of zero is skipped to avoid dividing by zero.
                        if (detailCallback != null && progress != null && progress.getFileTotalSize() > 0) {
                            detailCallback.onProgress(200, progress
                                    .getDoneTotalSize() * 85 / progress.getFileTotalSize());
                        }
                    }

                    public void onFileMapReceived(int errorCode, Map<String, byte[]> fileMap) {
                        // A null or empty map passes the downloader's error code through unchanged
                        // with no data.
                        if (fileMap == null || fileMap.size() < 1) {
                            detailCallback.onResponse(errorCode, null);
                        } else {
                            SleepDetailBinData dataBinEntity = new SleepDetailBinData();
                            dataBinEntity.setSleepState(fileMap.get("sleep_state.bin"));
                            dataBinEntity.setSleepData(fileMap.get("sleep_data.bin"));
                            // Same as the entity's default; passed unchanged as the third argument
                            // of GetSleepResult.
                            dataBinEntity.setSampleCount(800);
                            LogUtils.info(TAG, "reportSleepDetail");
                            // Both named files must be present and non-empty; if either is missing
                            // or empty the request ends with 2012 and nothing is computed.
                            if (dataBinEntity.getSleepData() == null || dataBinEntity.getSleepData().length <= 0
                                    || dataBinEntity.getSleepState() == null || dataBinEntity.getSleepState().length <= 0) {
                                detailCallback.onResponse(2012, null);
                            } else {
                                handler.post(() -> onSleepBinReady(dataBinEntity));
                            }
                        }
                    }

                    private void onSleepBinReady(SleepDetailBinData dataBinEntity) {
                        computeSleepResult(dataBinEntity);
                    }
                });
    }

    /**
     * Pushes the stored age and gender into the provider, computes from the state and data arrays,
     * parses the returned string, reports progress 100, then responds 0 with the result or 1 if
     * parsing gave null.
     */
    private void computeSleepResult(SleepDetailBinData dataBinEntity) {
        synchronized (lock) {
            // Without a prior setUserInfo the downloaded data is dropped and 2011 is reported.
            if (userInfo == null) {
                if (detailCallback != null) {
                    detailCallback.onResponse(2011, null);
                }
            } else {
                LogUtils.info(TAG, "start Set sleep UserInfo " + userInfo);
                sleepDataProvider.SetUserInfo(userInfo.getAge(), userInfo.getGender());
                String resp = sleepDataProvider.GetSleepResult(dataBinEntity.getSleepState(), dataBinEntity
                        .getSleepData(), dataBinEntity.getSampleCount());
                LogUtils.info(TAG, "GetSleepResult resp:" + resp);
                SleepAlgDetailData result = ParseObjectUtils.parseDetailSleepObjectFromString(resp);
                LogUtils.info(TAG, "parseDetailSleepObjectFromString resp ");
                if (detailCallback != null) {
                    // Progress 100 is sent before the response, even when parsing fails.
                    detailCallback.onProgress(200, 100);
                }
                if (result != null && detailCallback != null) {
                    detailCallback.onResponse(0, result);
                } else {
                    if (detailCallback != null) {
                        detailCallback.onResponse(1, null);
                    }
                }
            }
        }
    }

}
