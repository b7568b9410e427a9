/*
 * Starts a sleep file download for a time window and adapts the transfer outcome to a
 * SensorProTransFileCallback. The window and the connection are checked first. Then one SLEEPFILE
 * FileTransferRequest goes to the shared TransFileService, and its result and progress are
 * relayed. Early failures arrive through the same onResponse as transfer failures, always with a
 * null map.
 */
package com.huawei.hiresearch.sensorprosdk.core.sleep;

import com.huawei.hiresearch.sensorprosdk.callback.MapResponseCallback;
import com.huawei.hiresearch.sensorprosdk.transfer.FileTransferRequest;
import com.huawei.hiresearch.sensorprosdk.transfer.TransFileService;
import com.huawei.hiresearch.sensorprosdk.devicemgr.HwDeviceManager;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProTransFileCallback;
import com.huawei.hiresearch.sensorprosdk.provider.convert.ErrorMsgConvertUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.Map;

/**
 * 下载数据特征接口
 *
 */
public class SleepDownloadProvider {
    private static final String TAG = "DownloadProvider";

    private static SleepDownloadProvider instance;

    /**
     * Fetched once in the private constructor, so every download goes through the same
     * TransFileService singleton.
     */
    private TransFileService transferService;

    private SleepDownloadProvider() {
        transferService = TransFileService.getInstance();
    }

    /**
     * This uses the same lazy double-checked creation as DetailSleepService.
     */
    public static SleepDownloadProvider getInstance() {
        // The unlocked check skips the lock once the instance exists. The locked recheck keeps two
        // first callers from both constructing.
        if (instance == null) {
            synchronized (SleepDownloadProvider.class) {
                if (instance == null) {
                    instance = new SleepDownloadProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Nothing is returned. The outcome reaches callback.onResponse directly for the two early
     * checks, or later from the transfer callback.
     */
    public void downloadSleepBinFile(int startTime, int endTime,
                                     SensorProTransFileCallback<Map<String, byte[]>> callback) {
        // Equal times count as an empty window and get 120003. The callback must be non-null,
        // since every path calls it.
        if (startTime >= endTime) {
            LogUtils.info(TAG, "downloadSleepBinFile()  startTime  endTime  is null,return");
            callback.onResponse(120003, null);
            return;
        }
        // The check is repeated here so callers that skip DetailSleepService still get 120007.
        if (HwDeviceManager.getInstance().getConnectState() != 2) {
            callback.onResponse(120007, null);
            return;
        }
        // The window goes into the request as given; nothing here converts its units.
        FileTransferRequest request = new FileTransferRequest(FileTransferRequest.FileType.SLEEPFILE, startTime,
                endTime);
        transferService.startTransfer(request, new MapResponseCallback() {
            @Override
            public void onResponse(int errorCode, Map<String, byte[]> map) {
                // Only transfer code 100000 is success, reported as 0 with the file map. Other
                // codes are converted and carry no map.
                if (100000 == errorCode) {
                    callback.onResponse(0, map);
                } else {
                    // Failure codes are mapped through ErrorMsgConvertUtils, so callers receive
                    // the SDK's codes rather than the raw transfer codes.
                    callback.onResponse(ErrorMsgConvertUtils.convert(errorCode), null);
                }
            }

            @Override
            public void onProgress(int done, int total, int type) {
                // Progress is forwarded unscaled; callers do the scaling.
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }

}
