package com.huawei.hiresearch.sensorprosdk.core.transfer;

import android.text.TextUtils;

import com.huawei.hiresearch.sensorprosdk.callback.BreakPointCallback;
import com.huawei.hiresearch.sensorprosdk.devicecontrol.DeviceManagerService;
import com.huawei.hiresearch.sensorprosdk.filetransfer.CommonFileTransService;
import com.huawei.hiresearch.sensorprosdk.filetransfer.FileCollectTask;
import com.huawei.hiresearch.sensorprosdk.datatype.BreakPointInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.collectfile.CollectDataInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.files.FinishCode;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProTransFileCallback;

import java.util.List;

/**
 * The file transfer manager is used to download the files stored
 * on the device. Execution order of interfaces:
 * A. First, use getInstance() to get FileTransferManager singleton
 * B. Use the {@link #queryCollectDataList} interface to
 *    obtain the distribution of file storage areas, etc.
 * C. Use the {@link #downloadFile} interface to
 *    download a file from the device.
 */
public class FileTransferManager {
    private FileTransferManager() {
    }

    private static class SingletonHolder {
        private static final FileTransferManager instance = new FileTransferManager();
    }

    /**
     * Get instance
     *
     * @return FileTransferManager instance
     */
    public static FileTransferManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Download the data from the device
     *
     * @param fileNumber the file to be downloaded number
     * @param dir the file download path, if empty the default path is used
     * @param callback for result
     */
    public void downloadFile(int fileNumber, String dir, SensorProTransFileCallback<FinishCode> callback) {
        downloadFileWithSink(fileNumber, dir, null, callback);
    }

    /**
     * Download the data from the device with an output channel
     *
     * @param fileNumber the file to be downloaded number
     * @param dir the file download path, if empty the default path is used
     * @param sinkName the file output channels
     * @param callback for result
     */
    public void downloadFileWithSink(int fileNumber, String dir, String sinkName, SensorProTransFileCallback<FinishCode> callback) {
        // With no callback the call returns silently, and nothing is queued.
        if (callback == null) {
            return;
        }

        // With no connected device, 120007 is reported with null data, and nothing is queued.
        if (!DeviceManagerService.getInstance().isDeviceConnected()) {
            callback.onResponse(120007, null);
            return;
        }

        transfer(fileNumber, true, dir, sinkName, callback, new ResponseParser<FinishCode>() {
            @Override
            public FinishCode parse(byte[] respData) {
                return parseFinishCode(respData);
            }

            private FinishCode parseFinishCode(byte[] data) {
                return FileDataParser.parseFinishCode(data);
            }
        });
    }

    /**
     * Resume file download
     *
     * @param breakPointInfo the breakpoint information
     * @param callback for result
     */
    public void resumeTransfer(BreakPointInfo breakPointInfo, SensorProTransFileCallback<FinishCode> callback) {
        if (callback == null) {
            return;
        }
        if (!DeviceManagerService.getInstance().isDeviceConnected()) {
            callback.onResponse(120007, null);
            return;
        }

        // File numbers are offset by 99 here, as in transfer(), so file 1 becomes task 100. Keep
        // both offsets the same.
        FileCollectTask fileCollectTask = new FileCollectTask(breakPointInfo.getFileNumber() + 99);
        fileCollectTask.setFileId(breakPointInfo.getFileId());
        fileCollectTask.setFileSize(breakPointInfo.getFileSize());
        fileCollectTask.setFileName(breakPointInfo.getFileName());
        fileCollectTask.setOffset(breakPointInfo.getCurrentOffset());
        fileCollectTask.setSinkName(breakPointInfo.getSinkName());
        fileCollectTask.setDir(breakPointInfo.getSinkPath());
        // The resumed task carries the saved id, size, offset and output path, so writing
        // continues from the break point. It is always in writing mode.
        fileCollectTask.setWriting(true);

        CommonFileTransService.getInstance().enqueueSinkTask(fileCollectTask, new BreakPointCallback() {
            @Override
            public void onResponse(int errorCode, byte[] respData) {
                // 100000 counts as success, like 0, and reaches the caller as 0. A resume never
                // returns result data.
                if (errorCode == 0 || 100000 == errorCode) {
                    callback.onResponse(0, null);
                } else {
                    callback.onResponse(errorCode, null);
                }
            }

            @Override
            public void onBreakPoint(BreakPointInfo breakPointInfo) {
                callback.onBreak(breakPointInfo);
            }

            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }

    /**
     * Query the device's distribution of file storage areas, etc.
     *
     * @param callback callback for result
     */
    public void queryCollectDataList(SensorProTransFileCallback<List<CollectDataInfo>> callback) {
        if (callback == null) {
            return;
        }
        if (!DeviceManagerService.getInstance().isDeviceConnected()) {
            callback.onResponse(120007, null);
            return;
        }

        // The list query uses file number 0, which becomes task 99, in non-writing mode. Records
        // are decoded by FileDataParser.
        transfer(0, false, null, null, callback, new ResponseParser<List<CollectDataInfo>>() {
            @Override
            public List<CollectDataInfo> parse(byte[] respData) {
                return parseCollectDataList(respData);
            }

            private List<CollectDataInfo> parseCollectDataList(byte[] data) {
                return FileDataParser.parseCollectDataList(data);
            }
        });
    }

    /**
     * Turns raw response bytes into the callback's result type.
     */
    private interface ResponseParser<T> {
        T parse(byte[] respData);
    }

    /**
     * Builds and queues one task. dir is set only when non-empty, so otherwise the task keeps its
     * default path.
     */
    private <T> void transfer(int fileNumber, boolean isWriting, String dir, String sinkName,
                              final SensorProTransFileCallback<T> callback, final ResponseParser<T> parser) {
        FileCollectTask fileCollectTask = new FileCollectTask(fileNumber + 99);
        if (!TextUtils.isEmpty(dir)) {
            fileCollectTask.setDir(dir);
        }
        fileCollectTask.setSinkName(sinkName);
        fileCollectTask.setWriting(isWriting);

        CommonFileTransService.getInstance().enqueueTask(fileCollectTask, new BreakPointCallback() {

            @Override
            public void onResponse(int errorCode, byte[] respData) {
                // 100000 is treated as success, like 0, and reported as 0.
                if (errorCode == 0 || 100000 == errorCode) {
                    // A success with no response bytes gives a null result without calling the
                    // parser.
                    if (respData != null) {
                        callback.onResponse(0, parser.parse(respData));
                    } else {
                        callback.onResponse(0, null);
                    }
                } else {
                    callback.onResponse(errorCode, null);
                }
            }

            @Override
            public void onBreakPoint(BreakPointInfo breakPointInfo) {
                callback.onBreak(breakPointInfo);
            }

            @Override
            public void onProgress(int done, int total, int type) {
                callback.onProgress(new SensorProTransFileCallback.Progress(done, total, type));
            }
        });
    }
}
