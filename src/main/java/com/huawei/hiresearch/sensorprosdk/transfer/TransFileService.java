/*
 * Runs device file transfers one at a time on the SensorPro common thread, queueing requests that
 * arrive while one is active. A task moves through handler messages: fetch the file list, filter
 * it, negotiate chunk and frame sizes, then for each file query its size, split it into chunks and
 * request each chunk. Frames are pushed by the device through the listener registered for command
 * 5, and each completed chunk triggers the next request. A 30 second timer is re-armed before each
 * chunk request and retries the chunk up to four times. Success or failure is reported once to the
 * task's listener, after which the next queued task starts.
 */
package com.huawei.hiresearch.sensorprosdk.transfer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hiresearch.sensorprosdk.callback.MapResponseCallback;
import com.huawei.hiresearch.sensorprosdk.callback.Result;
import com.huawei.hiresearch.sensorprosdk.callback.ResponseCallback;
import com.huawei.hiresearch.sensorprosdk.device.CommandUnpacker;
import com.huawei.hiresearch.sensorprosdk.device.MaintenanceParameters;
import com.huawei.hiresearch.sensorprosdk.device.MaintenanceService;
import com.huawei.hiresearch.sensorprosdk.fitness.FitnessService;
import com.huawei.hiresearch.sensorprosdk.datatype.transfer.DataMaintFileInformation;
import com.huawei.hiresearch.sensorprosdk.datatype.transfer.FileTransferActiveReport;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener.BytesCallback;
import com.huawei.hiresearch.sensorprosdk.thread.SensorProCrashHandler;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * 用于处理数据传输任务的对外服务，该类为单例，所有的业务请求均在子线程中排队执行。
 *
 */
public class TransFileService {
    private static final String TAG = "TransFileService";

    // 消息类型
    private static final int EVENT_MAINT_REQUEST_FILE_LIST = 1;

    /**
     * Moves the task from file list to parameter negotiation.
     */
    private static final int EVENT_START_SEND_TRANS_REQUEST = 2;

    private static final int EVENT_START_SEND_APPLY_FOR_FILE_INFORMATION = 3;

    private static final int EVENT_APPLY_NEXT_PACKAGE_DATA = 4;

    /**
     * Sent delayed by MAX_FRAME_REQ_WAIT_TIME; each delivery counts as one failed attempt for the
     * current chunk.
     */
    private static final int EVENT_TRANS_FRAME_WAIT_TIME_OUT = 7;

    /**
     * When handled this fails the current task with 10003, like a timeout with no task.
     */
    private static final int EVENT_MAINT_REQUEST_FAIL = 15;

    // 单帧等待超时时间（毫秒）
    private static final long MAX_FRAME_REQ_WAIT_TIME = 30000L;

    /**
     * Created eagerly, so the constructor registers the listener and the handler when the class is
     * first used.
     */
    private static final TransFileService instance = new TransFileService();

    /**
     * False from the moment a task starts until finishTransfer, handleError or a listener error
     * resets it. enqueueTask and applyNextFrame both read it to decide whether work may proceed.
     */
    private static boolean idle = true;

    private Handler handler = null;

    /**
     * Pending tasks in arrival order; access is synchronized on the list itself, and the running
     * task is removed from it into currentTask.
     */
    private List<TransferFileTask> taskQueue = new ArrayList<TransferFileTask>(10);

    private MaintenanceService commander = null;

    private TransferFileTask currentTask = null;

    private TransFileService() {
        commander = MaintenanceService.getInstance();
        // Frames and errors pushed by the device under command 5 reach responseListener.
        commander.registerHandler(5, responseListener);
        handler = new TransFileHandler(ThreadManager.getInstance().getSensorProCommonThread());
        // If the common thread crashes, pending messages are dropped and a new handler is bound to
        // the thread ThreadManager then returns. A transfer in progress loses its queued steps and
        // timeout.
        ThreadManager.getInstance()
                .registerException("SensorProCommon", new SensorProCrashHandler() {
                    @Override
                    public void handleException() {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                        handler = new TransFileHandler(ThreadManager.getInstance().getSensorProCommonThread());
                    }
                });
    }

    public static TransFileService getInstance() {
        return instance;
    }

    /**
     * Runs every step of the state machine on the common thread. Steps that need a task are
     * skipped when currentTask is null, except the timeout, which then reports 10003.
     */
    private class TransFileHandler extends Handler {
        public TransFileHandler(HandlerThread handlerThread) {
            super(handlerThread.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.info(TAG, "handleMessage msgcode = " + msg.what);
            switch (msg.what) {
                case EVENT_APPLY_NEXT_PACKAGE_DATA:
                    applyNextFrame();
                    break;
                case EVENT_START_SEND_TRANS_REQUEST:
                    if (currentTask != null) {
                        commander.requestConsultParameters(currentTask.getTransferConfig(),
                                new ResponseCallback<MaintenanceParameters>() {
                                    @Override
                                    public void onResponse(int errorCode, MaintenanceParameters parameters) {
                                        handleApplyAckResponse(errorCode, parameters);
                                    }

                                    public void handleApplyAckResponse(int errorCode, MaintenanceParameters parameters) {
                                        // 100000 is the success code throughout; any other code
                                        // ends the task with that code.
                                        if (errorCode == 100000) {
                                            handleTransferInfo(parameters);
                                        } else {
                                            handleError(errorCode, null);
                                        }
                                    }
                                });
                    }
                    break;
                case EVENT_TRANS_FRAME_WAIT_TIME_OUT:
                    LogUtils.info(TAG, "one frame time out!" + msg.what);
                    if (currentTask != null) {
                        // Example: the first timeout makes the count 1 and retries; the fifth
                        // makes it 5 and fails with 10003.
                        currentTask.setRetryCount(currentTask.getRetryCount() + 1);
                        if (currentTask.getRetryCount() >= 5) {
                            handleError(10003, "Transfer file not complete.");
                        } else {
                            LogUtils.info(TAG,
                                    "retry to applyNextFrameData" + currentTask.getRetryCount());
                            // With no file names there is no chunk to retry, so the task fails
                            // instead.
                            if (currentTask.getFileNames() == null || currentTask.getFileNames().isEmpty()) {
                                handleError(10003, "Transfer file not complete.");
                            } else {
                                // Drops any partial frames of the timed-out chunk before the same
                                // chunk is requested again.
                                currentTask.resetFrameBuffer();
                                applyNextFrame();
                            }
                        }
                    } else {
                        handleError(10003, "time out!");
                    }

                    break;
                case EVENT_MAINT_REQUEST_FAIL:
                    LogUtils.info(TAG, "main time out!" + msg.what);
                    handleError(10003, "time out!");
                    break;
                case EVENT_MAINT_REQUEST_FILE_LIST:
                    if (currentTask != null) {
                        FileTransferRequest request = currentTask.getTransferConfig();
                        commander.requestFiles(request, new ResponseCallback<List<String>>() {
                            @Override
                            public void onResponse(int errorCode, List<String> fileList) {
                                handleFileListResponse(errorCode, fileList);
                            }

                            public void handleFileListResponse(int errorCode, List<String> fileList) {
                                if (errorCode == 100000) {
                                    handleFileList(fileList);
                                } else {
                                    handleError(errorCode, null);
                                }
                            }
                        });
                    }
                    break;
                case EVENT_START_SEND_APPLY_FOR_FILE_INFORMATION:
                    if (currentTask != null) {
                        queryFileInformation();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 维护命令返回处理
    private BytesCallback responseListener = new BytesCallback() {
        @Override
        public void onPacket(int errorCode, byte[] response) {
            // Code 0 means a frame report from the device; any other code fails the running task
            // and every queued task with that code and empties the queue.
            if (errorCode == 0) {
                FileTransferActiveReport report = CommandUnpacker.getInstance().unpackFileTransferReport(response);
                handleActiveReport(report);
            } else {
                handler.removeMessages(EVENT_TRANS_FRAME_WAIT_TIME_OUT);
                handler.removeMessages(EVENT_MAINT_REQUEST_FAIL);
                if (currentTask != null) {
                    failTask(currentTask, errorCode);
                    currentTask.clearTasks();
                    currentTask = null;
                }
                // The queue ends empty here, so the service goes idle without starting anything.
                if (taskQueue != null && !taskQueue.isEmpty()) {
                    synchronized (taskQueue) {
                        for (TransferFileTask task : taskQueue) {
                            failTask(task, errorCode);
                        }
                        taskQueue.clear();
                    }
                }
                setIdle();
            }
        }
    };

    private void failTask(TransferFileTask task, int errorCode) {
        if (task != null) {
            LogUtils.info(TAG, "onError:" + errorCode);
            task.clearTasks();
            MapResponseCallback listener = task.getProgressListener();
            if (listener != null) {
                // A throwing listener is logged and ignored so the remaining tasks are still
                // failed.
                try {
                    listener.onResponse(errorCode, null);
                } catch (Exception e) {
                    LogUtils.error(TAG, "onTermate", "onResponse error" + e.getMessage());
                }
            }
        }
    }

    /**
     * 传输文件接口
     *
     * @param request  请求的数据类型
     * @param callback 回调监听
     */
    public void startTransfer(FileTransferRequest request, MapResponseCallback callback) {
        LogUtils.info(TAG, "beginTransFile:" + request.getTypeValue());
        // Null requests are ignored with no callback.
        if (request != null) {
            final TransferFileTask task = new TransferFileTask();
            task.setProgressListener(callback);
            task.setTransferConfig(request);

            // Sleep transfers first send a sleep status notification and queue the task only when
            // its reply arrives, whatever its error code.
            if (request.getTypeValue() == FileTransferRequest.FileType.SLEEPFILE.getValue()) {
                FitnessService.getInstance().notifySleepStatus(1, new ResponseCallback<byte[]>() {
                    @Override
                    public void onResponse(int errorCode, byte[] data) {
                        LogUtils.info(TAG, "notifySleepStatus.");
                        enqueueTask(task);
                    }
                });
            } else {
                enqueueTask(task);
            }
        }
    }

    private void enqueueTask(TransferFileTask task) {
        synchronized (taskQueue) {
            taskQueue.add(task);
            // Starts immediately only when this task is the only one queued and nothing is
            // running; otherwise it waits until finishTransfer or handleError calls startNextTask.
            if (taskQueue.size() <= 1 && idle) {
                LogUtils.info(TAG, "nextTask.");
                startNextTask();
            }
        }
    }

    private void startNextTask() {
        synchronized (taskQueue) {
            if (taskQueue.isEmpty()) {
                return;
            }
            // Taken from the head under the lock, so each task is handed out once.
            currentTask = taskQueue.get(0);
            taskQueue.remove(0);
        }

        try {
            if (currentTask != null) {
                idle = false;
                LogUtils.info(TAG, "transferFileTask." + currentTask.getTransferConfig()
                        .getTypeValue());
                // The file list request is posted before the timeout is armed; the same 30 second
                // timer also covers the list and negotiation phases until the first chunk request
                // re-arms it.
                handler.sendEmptyMessage(EVENT_MAINT_REQUEST_FILE_LIST);
                handler.removeMessages(EVENT_TRANS_FRAME_WAIT_TIME_OUT);
                handler.sendEmptyMessageDelayed(EVENT_TRANS_FRAME_WAIT_TIME_OUT,
                        MAX_FRAME_REQ_WAIT_TIME);
            }
        } catch (Exception e) {
            LogUtils.info(TAG, "task exception:" + e.getMessage());
        }
    }

    private void handleFileList(List<String> fileList) {
        if (fileList == null || fileList.isEmpty()) {
            handleError(10001, "error ,filelist is null");
            return;
        }
        List<String> configs = currentTask.getTransferConfig().getFileNames();
        List<String> taskList = currentTask.getFileNames();
        // Empty names are skipped. With no configured filter every remaining name is kept;
        // otherwise only names in the configured list are kept, for example device files a, b, c
        // with filter b yield just b.
        for (String name : fileList) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (configs.isEmpty()) {
                taskList.add(name);
                continue;
            }
            if (configs.contains(name)) {
                taskList.add(name);
            }
        }

        // Nothing to transfer counts as success: finishTransfer reports 100000 without requesting
        // any file.
        if (taskList.isEmpty()) {
            finishTransfer();
        } else {
            handler.sendEmptyMessage(EVENT_START_SEND_TRANS_REQUEST);
        }
    }

    private void handleTransferInfo(MaintenanceParameters parameters) {
        if (parameters != null) {
            // Period becomes the chunk size and threshold the frame size that the task uses when
            // splitting files.
            currentTask.setChunkSize(parameters.getPeriod());
            currentTask.setFrameSize(parameters.getThreshold());
            handler.sendEmptyMessage(EVENT_START_SEND_APPLY_FOR_FILE_INFORMATION);
        } else {
            handleError(10002, null);
        }
    }

    private void handleFileInformation(DataMaintFileInformation information) {
        if (information == null) {
            handleError(10002, null);
            return;
        }
        // The file size is narrowed to int before the task list is built.
        int fileTotalSize = (int) information.getFileSize();
        LogUtils.info(TAG,
                " queryFileInformationHandle() ok, fileTotalSize = " + fileTotalSize + ", fileCrc = " + information
                        .getFileCrc());

        LogUtils.info(TAG, "wsignal fileTotalSize = " + fileTotalSize);
        // An empty file is finished at once and the next file's information is requested, with no
        // chunk requests.
        if (fileTotalSize == 0) {
            currentTask.finishCurrentFile();
            handler.sendEmptyMessage(EVENT_START_SEND_APPLY_FOR_FILE_INFORMATION);
            return;
        }
        // Only when the task accepts the size are chunk requests started; otherwise no message is
        // sent from here.
        if (currentTask.buildTaskList(fileTotalSize)) {
            handler.sendEmptyMessage(EVENT_APPLY_NEXT_PACKAGE_DATA);
        }
    }

    /**
     * Requests the chunk at the head of the task's queue without removing it. When the queue is
     * empty the current file is closed and the next file's information is requested.
     */
    private void applyNextFrame() {
        // After a finish or an error the service is idle, so a stale message still in the queue
        // does nothing.
        if (idle) {
            return;
        }
        Queue<TransferFileTask.FileChunk> chunks = currentTask.getTaskQueue();
        LogUtils.info(TAG, "current apply data size == " + chunks.size());
        TransferFileTask.FileChunk chunk = chunks.peek();
        if (chunk != null) {
            String fileName = chunk.getFileName();
            int offset = chunk.getOffset();
            int length = chunk.getLength();

            LogUtils.info(TAG, "requeset next package offset = " + offset);
            LogUtils.info(TAG, " currentApplyDataSize ==" + length);

            applyDataFromDevice(fileName, offset, length, new ResponseCallback<int[]>() {
                @Override
                public void onResponse(int errorCode, int[] response) {
                    handleApplyResponse(errorCode, response);
                }

                public void handleApplyResponse(int errorCode, int[] response) {
                    if (errorCode == 100000) {
                        handleApplyDataAck(response);
                    } else {
                        handleError(errorCode, null);
                    }
                }
            });
        } else {
            // A file that cannot be closed fails the whole task with 10002.
            if (!currentTask.finishCurrentFile()) {
                handleError(10002, "Transfer file not complete.");
                return;
            }
            handler.sendEmptyMessage(EVENT_START_SEND_APPLY_FOR_FILE_INFORMATION);

        }
    }

    private void applyDataFromDevice(String fileName, int offset, int size, ResponseCallback<int[]> callback) {
        if (handler != null) {
            // Removing before re-sending keeps only one pending timeout, measured from this latest
            // request.
            handler.removeMessages(EVENT_TRANS_FRAME_WAIT_TIME_OUT);
            LogUtils.info(TAG,
                    "applyDataFromDevice add time out : " + MAX_FRAME_REQ_WAIT_TIME);
            handler.sendEmptyMessageDelayed(EVENT_TRANS_FRAME_WAIT_TIME_OUT,
                    MAX_FRAME_REQ_WAIT_TIME);
        }
        commander.requestFileContent(fileName, offset, size, callback);
    }

    /**
     * The acknowledgement is only logged; the transfer advances only when frames arrive through
     * processFrameReport. A null acknowledgement fails the task with 10001.
     */
    private void handleApplyDataAck(int[] ack) {
        if (ack != null) {
            LogUtils.info(TAG,
                    "wsignal reTrans ---applyDataAckHandle is[0] = " + (ack.length > 0 ? ack[0] : -1) + " is[1] = "
                            + (ack.length > 1 ? ack[1] : -1));
        } else {
            handleError(10001, null);
        }
    }

    private void queryFileInformation() {
        List<String> fileList = currentTask.getFileNames();
        LogUtils.info(TAG, "start queryInformation fileName index = " + currentTask
                .getFileIndex());

        // The file index counts files already handled; once it reaches the list size every file is
        // done and the task finishes.
        if (fileList.size() > currentTask.getFileIndex()) {
            String fileName = fileList.get(currentTask.getFileIndex());
            LogUtils.info(TAG, "start queryInformation fileName = " + fileName);
            commander.requestFileInformation(fileName, new ResponseCallback<DataMaintFileInformation>() {
                @Override
                public void onResponse(int errorCode, DataMaintFileInformation response) {
                    handleInfoResponse(errorCode, response);
                }

                public void handleInfoResponse(int errorCode, DataMaintFileInformation info) {
                    if (errorCode == 100000) {
                        handleFileInformation(info);
                    } else {
                        handleError(errorCode, null);
                    }
                }
            });
        } else {
            LogUtils.info(TAG, "wsignal 请求成功返回");
            finishTransfer();

            LogUtils.info(TAG, "maintenance success  ***");
        }
    }

    /**
     * Any exception while storing a frame fails the current task with 10001.
     */
    private void handleActiveReport(FileTransferActiveReport report) {
        try {
            if (null != report) {
                processFrameReport(report);
            } else {
                LogUtils.error(TAG, "null != maintLog");
            }
        } catch (Exception e) {
            handleError(10001, null);
            LogUtils.error(TAG, "---queryOtaAllowHandle Exception---" + "e = " + e
                    .getMessage());
        }
    }

    private void processFrameReport(FileTransferActiveReport report) {
        if (currentTask != null) {
            // Frames arriving with no running task are ignored. When appendFrame returns true, the
            // timeout is cancelled and the next chunk is requested.
            if (currentTask.appendFrame(report.getIndex(), report.getValue())) {
                LogUtils.info(TAG,
                        "remove EVENT_WAIT_REPONSE_TIMEOUT event,and excute next frame data.");
                handler.removeMessages(EVENT_TRANS_FRAME_WAIT_TIME_OUT);
                handler.sendEmptyMessage(EVENT_APPLY_NEXT_PACKAGE_DATA);
            }
        }
    }

    /**
     * Cancels timers, reports the code once to the task's listener, then goes idle and starts the
     * next queued task.
     */
    private void handleError(int errorCode, String msg) {
        LogUtils.info(TAG, "onError=" + errorCode);
        handler.removeMessages(EVENT_TRANS_FRAME_WAIT_TIME_OUT);
        handler.removeMessages(EVENT_MAINT_REQUEST_FAIL);
        if (currentTask != null) {
            LogUtils.info(TAG, "onError:" + errorCode);
            currentTask.clearTasks();
            MapResponseCallback listener = currentTask.getProgressListener();
            // currentTask is cleared before the listener runs; because idle is still false at that
            // point, a task queued from inside the listener waits and is picked up by the
            // startNextTask call below.
            currentTask = null;
            if (listener != null) {
                try {
                    listener.onResponse(errorCode, null);
                } catch (Exception e) {
                    LogUtils.error(TAG, "onError", "onResponse error" + e.getMessage());
                }
            }
        }
        setIdle();
        startNextTask();
    }

    private void setIdle() {
        idle = true;
    }

    /**
     * Tells the device the transfer has ended without waiting for its reply, then reports 100000
     * with the collected file map and moves to the next queued task.
     */
    private void finishTransfer() {
        LogUtils.info(TAG, "onFinish!");
        handler.removeMessages(EVENT_TRANS_FRAME_WAIT_TIME_OUT);
        handler.removeMessages(EVENT_MAINT_REQUEST_FAIL);
        if (currentTask != null) {
            commander.sendTransferFileEnd(new ResponseCallback<Result<String>>() {
                @Override
                public void onResponse(int errorCode, Result<String> response) {
                    logTransferEnd(errorCode, response);
                }

                public void logTransferEnd(int statusVal, Result<String> info) {
                    LogUtils.info(TAG, "transferFile end.");
                }
            });
            // The listener and map are read first because currentTask is set to null right after.
            MapResponseCallback listener = currentTask.getProgressListener();
            Map<String, byte[]> fileDataMap = currentTask.getFileDataMap();
            currentTask.clearTasks();
            currentTask = null;
            if (listener != null) {
                try {
                    listener.onResponse(100000, fileDataMap);
                } catch (Exception e) {
                    LogUtils.error(TAG, "onFinish", "onResponse error" + e.getMessage());
                }

            }
        }
        // Also runs when no task was current, so a stray finish still lets queued tasks proceed.
        setIdle();
        startNextTask();
    }
}
