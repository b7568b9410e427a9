/*
 * Runs a queue of file transfers from a connected sensor device, one task at a time. Callers add
 * tasks through enqueueTask or enqueueSinkTask, and startNextTask takes the queue head and drives
 * it through a handler on the SDK common thread. Each task goes through a file-info query (command
 * 1, skipped for append tasks), then a chunk-policy query (command 3), then repeated chunk
 * requests (command 4), whose data arrives in onReceive as active reports (command 5). Each task
 * ends in finishCurrentTask or handleError, which send a final status to the device (command 6),
 * call the task's listener and start the next queued task. currentTask, isStopped and the two
 * pending timeout messages are state shared between the device callbacks and the handler.
 */
package com.huawei.hiresearch.sensorprosdk.filetransfer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.huawei.hiresearch.sensorprosdk.datatype.transfer.CommonFileTransferActiveReport;
import com.huawei.hiresearch.sensorprosdk.devicemgr.d.SensorBaseService;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.exception.SensorException;
import com.huawei.hiresearch.sensorprosdk.callback.BreakPointCallback;
import com.huawei.hiresearch.sensorprosdk.callback.ResponseCallback;
import com.huawei.hiresearch.sensorprosdk.callback.Result;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;
import com.huawei.hiresearch.sensorprosdk.utils.PacketParser;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用文件传输服务
 */
public class CommonFileTransService extends SensorBaseService {
    private static final String TAG = "CommonFileTransService";
    private static final int SERVICE_ID = 44;
    /**
     * The values 1, 3 and 4 serve both as handler message codes and as the command ids passed to
     * sendCommand and matched against the second byte of replies in onReceive.
     */
    private static final int MSG_GET_FILE_INFO = 1;
    private static final int MSG_PULL_FILE_INFO = 3;
    private static final int MSG_REQUEST_DATA = 4;
    /**
     * Per-chunk timeout, re-armed on each chunk request. The value 15 is the overall timeout
     * covering the file-info and chunk-policy queries, and it is cancelled once a chunk-policy
     * reply arrives.
     */
    private static final int MSG_FILE_INFO_TIME_OUT = 7;
    private static final int MSG_FILE_INFO_TIME_OUT_MAIN = 15;

    /**
     * Device-initiated command carrying file data. Command 6 is the status sent by sendFileAck,
     * and its replies skip the result-code check in onReceive.
     */
    private static final int COMMAND_ID_FILE_INFO_ACTIVE_REPORT = 5;
    private static final int COMMAND_ID_FILE_INFO_NOTIFY = 6;

    /**
     * Final status values sent with command 6: 1 after normal completion, 4 when handleError
     * aborts a task.
     */
    private static final int FILE_STATUS_END = 1;
    private static final int FILE_STATUS_ILLEGAL = 4;

    /**
     * Codes handed to listeners. RESULT_SUCCESS is also the value each reply's parsed result code
     * must match.
     */
    private static final int RESULT_SUCCESS = 100000;
    private static final int RESULT_CONNECTION_LOSS = 120012;
    private static final int RESULT_NO_FILE_INFO = 10002;
    private static final int RESULT_TIME_OUT = 10003;
    private static final int RESULT_PARSE_ERROR = 500001;
    private static final int RESULT_FILE_IO_ERROR = 200010;

    /**
     * Milliseconds. The first is the delay before a file-info query when other tasks wait behind
     * the new one; the second is the length of both timeouts.
     */
    private static final int INTERVAL_TIME = 2000;
    private static final long TIME_OUT = 30000L;
    private static CommonFileTransService instance = null;

    private FileTransferHandler transferHandler;
    /**
     * Tasks waiting to run, head first, guarded by synchronizing on the list itself; the running
     * task is removed from it before it starts.
     */
    private List<FileCollectTask> taskQueue;
    /**
     * Task being transferred, or null between tasks.
     */
    private FileCollectTask currentTask;
    /**
     * True when no transfer is running: enqueue starts a task only while it is set, and
     * requestNextChunk does nothing while it is set.
     */
    private boolean isStopped;

    private CommonFileTransService() {
        super(SERVICE_ID);
        taskQueue = new ArrayList<>(10);
        // Starting stopped lets the first enqueued task begin at once.
        isStopped = true;
        transferHandler = new FileTransferHandler(ThreadManager.getInstance().getSensorProCommonThread());
    }

    public static CommonFileTransService getInstance() {
        if (instance == null) {
            instance = new CommonFileTransService();
        }
        return instance;
    }

    @Override
    protected ResponseCallback<DeviceInfo> createDeviceInfoCallback() {
        return new ResponseCallback<DeviceInfo>() {
            @Override
            public void onResponse(int resultCode, DeviceInfo data) {
                handleDeviceStatus(resultCode, data);
            }

            public void handleDeviceStatus(int code, DeviceInfo device) {
                if (device == null) {
                    return;
                }
                LogUtils.info(TAG, "device status change status=" + device.getConnectState());
                // 设备状态为3或4时终止当前及队列中的所有任务
                if (device.getConnectState() == 3 || device.getConnectState() == 4) {
                    if (currentTask != null) {
                        isStopped = true;
                        // Both timeouts are cancelled so neither later calls handleError for a
                        // task that is being dropped here.
                        transferHandler.removeMessages(MSG_FILE_INFO_TIME_OUT);
                        transferHandler.removeMessages(MSG_FILE_INFO_TIME_OUT_MAIN);
                        // 获取回调接口
                        BreakPointCallback transCallback = currentTask.getListener();

                        if (transCallback != null) {
                            // 通知上层连接断开
                            transCallback.onResponse(RESULT_CONNECTION_LOSS, null);
                        }

                        // 写入文件, 需要先关闭
                        if (currentTask.isWriting()) {
                            // finish receives the device status code here, not
                            // RESULT_CONNECTION_LOSS.
                            currentTask.finish(code);
                        }
                        // 清空当前对象
                        currentTask = null;
                    }
                    // 如果队列中还有，也需要顺序回调失败
                    synchronized (taskQueue) {
                        if ((!taskQueue.isEmpty())) {
                            for (FileCollectTask task : taskQueue) {
                                if (task == null) {
                                    continue;
                                }
                                if (task.getListener() != null) {
                                    task.getListener().onResponse(RESULT_CONNECTION_LOSS, null);
                                }
                            }
                            taskQueue.clear();
                        }
                    }
                    // Runs after the current and queued tasks have all been failed, whether or not
                    // any existed.
                    clearCallbacks();
                }
            }
        };
    }

    /**
     * 加入通用文件传输任务，队列空闲时立即开始传输
     *
     * @param task     任务信息
     * @param listener 异步接口回调
     */
    public void enqueueTask(FileCollectTask task, BreakPointCallback listener) {
        // Fails at once without queuing when the device is not connected; after that a null task
        // is ignored and gets no callback.
        if (!isDeviceConnected()) {
            listener.onResponse(RESULT_CONNECTION_LOSS, null);
            return;
        }

        if (task != null) {
            LogUtils.info(TAG, "transfer task filetype=" + task.getFileNumber());
            task.setListener(listener);
            synchronized (taskQueue) {
                taskQueue.add(task);
                LogUtils.info(TAG, "transfer task filesize=" + taskQueue.size() + " isStop=" + isStopped);
                // Starts only when this is the sole queued task and nothing is running. For
                // example, while a transfer runs isStopped is false, so a second task just waits
                // until finishCurrentTask or handleError calls startNextTask.
                if ((taskQueue.size() <= 1) && isStopped) {
                    isStopped = false;
                    currentTask = null;
                    startNextTask();
                }
            }
        }
    }

    /**
     * 加入追加方式的文件传输任务，跳过文件信息查询
     *
     * @param task     任务信息
     * @param listener 异步接口回调
     */
    public void enqueueSinkTask(FileCollectTask task, BreakPointCallback listener) {
        // Same flow as enqueueTask, except the task is marked append, so startNextTask goes
        // straight to the chunk-policy query using the file id the task already holds.
        if (!isDeviceConnected()) {
            listener.onResponse(RESULT_CONNECTION_LOSS, null);
            return;
        }
        if (task != null) {
            LogUtils.info(TAG, "transfer task file size=" + task.getFileType());
            task.setListener(listener);
            task.setAppend(true);
            synchronized (taskQueue) {
                taskQueue.add(task);
                LogUtils.info(TAG, "transfer task file size=" + taskQueue.size() + " isStop=" + isStopped);
                if ((taskQueue.size() <= 1) && isStopped) {
                    isStopped = false;
                    currentTask = null;
                    startNextTask();
                }
            }
        }
    }

    private void startNextTask() {
        synchronized (taskQueue) {
            // An empty queue leaves currentTask and isStopped as the caller set them.
            if (taskQueue.isEmpty()) {
                return;
            }
            currentTask = taskQueue.get(0);

            LogUtils.info(TAG, "currentTask fileType=" + currentTask.getFileNumber());
            taskQueue.remove(0);
            LogUtils.info(TAG, "currentTask need sink:" + currentTask.isWriting());
            if (currentTask.isWriting()) {
                // The output is opened before any request is sent, so the first data packet can be
                // written.
                currentTask.open();
            }
        }
        LogUtils.info(TAG, "start file task:" + currentTask.getFileName());
        try {
            if (currentTask != null) {
                isStopped = false;
                // Regular tasks query file info and arm the 30-second overall timeout. Append
                // tasks skip both and are covered only by per-chunk timeouts once chunks are
                // requested.
                if (!currentTask.isAppend()) {
                    // With other tasks still waiting, the query is delayed 2000 ms; with an empty
                    // queue it goes out at once.
                    if (taskQueue.size() > 0) {
                        transferHandler.sendEmptyMessageDelayed(MSG_GET_FILE_INFO, INTERVAL_TIME);
                    } else {
                        transferHandler.sendEmptyMessage(MSG_GET_FILE_INFO);
                    }
                    transferHandler.sendEmptyMessageDelayed(MSG_FILE_INFO_TIME_OUT_MAIN, TIME_OUT);
                } else {
                    transferHandler.sendEmptyMessage(MSG_PULL_FILE_INFO);
                }
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "task exception:" + e.getMessage());
        }
    }

    /**
     * Builds a hex TLV string of file name (tag 1), start time (tag 5), end time (tag 6) and file
     * type (tag 2, length fixed at 1). Each field is tag, byte length and value, so a name whose
     * hex form has 6 characters gets length 3.
     */
    private void sendGetFileInfo(String fileName, int fileType, int startTime, int endTime) {
        String nameHex = HEXUtils.stringToHex(fileName);
        // 文件名
        String name =
                HEXUtils.intToHex(1) + HEXUtils.intToHex(nameHex.length() / 2) + nameHex;
        // 文件种类
        String type =
                HEXUtils.intToHex(2) + HEXUtils.intToHex(1) + HEXUtils.intToHex(fileType);
        String start = HEXUtils.int2Uint32Hex(startTime);
        String startStr =
                HEXUtils.intToHex(5) + HEXUtils.intToHex(start.length() / 2) + start;
        String end = HEXUtils.int2Uint32Hex(endTime);
        String endStr =
                HEXUtils.intToHex(6) + HEXUtils.intToHex(end.length() / 2) + end;

        String data = name + startStr + endStr + type;

        LogUtils.debug(TAG, "send getFileInfo command id:" + MSG_GET_FILE_INFO);
        LogUtils.info(TAG, "send getFileInfo data:" + data);
        // A failed send is treated as connection loss and aborts the task.
        if (!sendCommand(MSG_GET_FILE_INFO, data)) {
            handleError(RESULT_CONNECTION_LOSS);
        }
    }

    /**
     * Asks for the chunk policy of fileId: tag 1 carries the id, and tags 2 to 5 go with length 0
     * and no value, matching the five fields parseOffsetInfo reads from the reply.
     */
    private void sendDataRequest(int fileId) {
        StringBuilder builder = new StringBuilder();
        String id = HEXUtils.intToHex(fileId);
        builder.append(HEXUtils.intToHex(1) + HEXUtils.intToHex(id.length() / 2) + id);
        builder.append(HEXUtils.intToHex(2) + HEXUtils.intToHex(0));
        builder.append(HEXUtils.intToHex(3) + HEXUtils.intToHex(0));
        builder.append(HEXUtils.intToHex(4) + HEXUtils.intToHex(0));
        builder.append(HEXUtils.intToHex(5) + HEXUtils.intToHex(0));

        LogUtils.debug(TAG, "send command id:" + MSG_PULL_FILE_INFO);
        LogUtils.debug(TAG, "send data:" + builder.toString());
        if (!sendCommand(MSG_PULL_FILE_INFO, builder.toString())) {
            handleError(RESULT_CONNECTION_LOSS);
        }
    }

    /**
     * Runs on the handler thread for each MSG_REQUEST_DATA, posted after the chunk policy arrives
     * and after each data packet whose pre-write offset is below the file size.
     */
    private void requestNextChunk() {
        if (isStopped) {
            return;
        }
        if (currentTask != null) {
            int[] chunk = currentTask.nextChunk();
            if (chunk != null) {
                // Removing first leaves a single pending per-chunk timeout, measured from the
                // latest request.
                transferHandler.removeMessages(MSG_FILE_INFO_TIME_OUT);
                transferHandler.sendEmptyMessageDelayed(MSG_FILE_INFO_TIME_OUT, TIME_OUT);
                // chunk[0] is the start offset and chunk[1] the length requested. A null array
                // means the task yields no further chunk, and the task is finished.
                sendApplyFile(currentTask.getFileId(), chunk[0], chunk[1]);
            } else {
                if (!isStopped) {
                    LogUtils.info("-->", "get Offset is null,call onFinish()");
                    finishCurrentTask();
                }
            }
        }
    }

    /**
     * Encodes command 4 as three TLVs: file id (tag 1), offset (tag 2) and length (tag 3), the
     * last two as unsigned 32-bit hex.
     */
    private void sendApplyFile(int fileId, int applyOffset, int applyFileLength) {
        LogUtils.info(TAG, "applyFile applyOffset:" + applyOffset);
        LogUtils.info(TAG, "applyFile applyFileLength:" + applyFileLength);

        StringBuilder builder = new StringBuilder();
        String id = HEXUtils.intToHex(fileId);
        builder.append(HEXUtils.intToHex(1) + HEXUtils.intToHex(id.length() / 2) + id);
        String offset = HEXUtils.int2Uint32Hex(applyOffset);
        builder.append(HEXUtils.intToHex(2) + HEXUtils.intToHex(offset.length() / 2)
                + offset);
        String size = HEXUtils.int2Uint32Hex(applyFileLength);
        builder.append(HEXUtils.intToHex(3) + HEXUtils.intToHex(size.length() / 2) + size);

        LogUtils.debug(TAG, "send command id:" + MSG_REQUEST_DATA);
        LogUtils.debug(TAG, "send data:" + builder.toString());
        if (!sendCommand(MSG_REQUEST_DATA, builder.toString())) {
            handleError(RESULT_CONNECTION_LOSS);
        }
    }

    /**
     * Sends the final status for fileId. Unlike the other senders, a failed send here is not
     * escalated, because both callers are already ending the task.
     */
    private void sendFileAck(int fileId, int ackCode) {
        StringBuilder builder = new StringBuilder();
        String id = HEXUtils.intToHex(fileId);
        builder.append(HEXUtils.intToHex(1) + HEXUtils.intToHex(id.length() / 2) + id);

        String ack = HEXUtils.intToHex(ackCode);
        builder.append(HEXUtils.intToHex(2) + HEXUtils.intToHex(ack.length() / 2) + ack);

        LogUtils.debug(TAG, "send command id:" + COMMAND_ID_FILE_INFO_NOTIFY);
        LogUtils.debug(TAG, "send data:" + builder.toString());
        sendCommand(COMMAND_ID_FILE_INFO_NOTIFY, builder.toString());
    }

    @Override
    public Result parseResponse(int commandId, byte[] data) {
        return null;
    }

    @Override
    public void onReceive(DeviceInfo commonDevice, int commandID, byte[] data) {
        // Dispatches on the second byte of the packet after PacketParser extracts a result code;
        // packets of one byte or less are dropped. A failure code aborts the current task, except
        // on command 6 replies, which no branch below handles.
        if (data != null && data.length > 1) {
            byte cmdId = data[1];
            int resultCode = PacketParser.parseResultCode(data);
            if ((resultCode != RESULT_SUCCESS) && (cmdId != COMMAND_ID_FILE_INFO_NOTIFY)) {
                handleError(resultCode);
                return;
            }
            if (cmdId == MSG_GET_FILE_INFO) {
                // 处理文件信息
                try {
                    LogUtils.info(TAG, "file info data:" + HEXUtils.byteToHex(data));
                    FileInfo fileInfo = CommonFileUnpackage.getInstance().parseFileInfo(data);
                    if (fileInfo != null) {
                        FileCollectTask runningTask = currentTask;
                        // An empty file completes at once with no chunk requests.
                        if (fileInfo.getSize() == 0) {
                            LogUtils.info(TAG, "get file size:" + fileInfo.getSize());
                            LogUtils.info("-->", "commonFileInfo.getFileSize() == 0, call onFinish()");
                            finishCurrentTask();
                        } else {
                            LogUtils.info(TAG, "get file size:" + fileInfo.getSize());
                            // The reported file id replaces whatever the task held and is used by
                            // every later request for this file.
                            runningTask.setFileId(fileInfo.getFileId());
                            runningTask.setFileSize(fileInfo.getSize());
                            runningTask.setFileName(fileInfo.getName());
                            transferHandler.sendEmptyMessage(MSG_PULL_FILE_INFO);
                        }
                    } else {
                        LogUtils.error(TAG, "no file info data:" + HEXUtils.byteToHex(data));
                        handleError(RESULT_NO_FILE_INFO);
                    }
                } catch (TLVException ex) {
                    // 处理异常回调
                    LogUtils.error(TAG, "TLVException ex exception message=" + HEXUtils.byteToHex(data));
                    LogUtils.error(TAG, "TLVException ex exception" + ex.getMessage());
                    handleError(RESULT_PARSE_ERROR);
                }
            } else if (cmdId == COMMAND_ID_FILE_INFO_ACTIVE_REPORT) {
                // The chunk timeout keeps running until the next request in requestNextChunk
                // re-arms it, so a chunk whose rest never comes still times out.
                CommonFileTransferActiveReport filePacket =
                        CommonFileUnpackage.getInstance().parseActiveReport(data);
                if (filePacket != null) {
                    LogUtils.info(TAG, "rec fileid=" + filePacket.getFileId() + ",offset=" + filePacket.getOffset());
                }
                handleReport(filePacket);
            } else if (cmdId == MSG_PULL_FILE_INFO) {
                try {
                    ChunkPolicy chunkPolicy = CommonFileUnpackage.getInstance().parseOffsetInfo(data);
                    if (chunkPolicy != null) {
                        currentTask.setChunkPolicy(chunkPolicy);
                        transferHandler.sendEmptyMessage(MSG_REQUEST_DATA);
                    } else {
                        handleError(RESULT_PARSE_ERROR);
                    }
                    // Cancelled whether or not the policy parsed; on failure handleError has
                    // already cancelled it as well.
                    transferHandler.removeMessages(MSG_FILE_INFO_TIME_OUT_MAIN);
                } catch (TLVException ex) {
                    LogUtils.error(TAG, "TLVException ex exception message=" + HEXUtils.byteToHex(data));
                    LogUtils.error(TAG, "TLVException ex exception" + ex.getMessage());
                    handleError(RESULT_PARSE_ERROR);
                }
            }
        }
    }

    /**
     * Aborts the current task: it stops the transfer, cancels both timeouts, closes the output
     * with the error code, sends status 4, reports the code to the listener and moves to the next
     * queued task. With no current task it only tries the next one.
     */
    private void handleError(int code) {
        isStopped = true;

        transferHandler.removeMessages(MSG_FILE_INFO_TIME_OUT);
        transferHandler.removeMessages(MSG_FILE_INFO_TIME_OUT_MAIN);
        if (currentTask == null) {
            startNextTask();
            return;
        }
        // 清空当前对象 first, so a task enqueued from the callbacks below (a resume) is not lost
        FileCollectTask task = currentTask;
        currentTask = null;
        // 文件关闭
        if (task.isWriting()) {
            task.finish(code);
        }
        sendFileAck(task.getFileId(), FILE_STATUS_ILLEGAL);

        LogUtils.info(TAG, "onError:" + code);
        // 获取回调接口
        BreakPointCallback transCallback = task.getListener();

        if (transCallback != null) {
            // 错误通知给上层
            try {
                // An exception from the listener is only logged, so the queue still advances.
                transCallback.onResponse(code, null);
            } catch (Exception e) {
                LogUtils.error(TAG, "callback.onResponse=" + e.getMessage());
            }
        }

        startNextTask();
    }

    /**
     * Completes the current task: it closes the output, sends status 1, and gives the listener the
     * in-memory cache for a non-writing task or null for a file-writing one. Then it clears state
     * and starts the next queued task.
     */
    private void finishCurrentTask() {
        LogUtils.info(TAG, "onFinish!");
        // 移除相关消息
        transferHandler.removeMessages(MSG_FILE_INFO_TIME_OUT_MAIN);
        transferHandler.removeMessages(MSG_FILE_INFO_TIME_OUT);
        if (currentTask == null) {
            isStopped = true;
            startNextTask();
            return;
        }

        // 写入文件, 需要先关闭
        if (currentTask.isWriting()) {
            currentTask.close();
        }
        sendFileAck(currentTask.getFileId(), FILE_STATUS_END);
        // 获取回调接口
        BreakPointCallback transCallback = currentTask.getListener();

        // isWriting is read again after close, and it decides which kind of success result the
        // listener receives.
        if (transCallback != null && !currentTask.isWriting()) {

            // 解析成功通知给上层
            LogUtils.info(TAG, "currentTask.getReturnBuffer length=" + currentTask.getCache().length);
            try {
                transCallback.onResponse(RESULT_SUCCESS, currentTask.getCache());
            } catch (Exception e) {
                LogUtils.error(TAG, "callback.onResponse=" + e.getMessage());
            }
        } else if (transCallback != null) {
            LogUtils.info(TAG, "need sink task finish, with file size=" + currentTask.getFileSize());
            transCallback.onResponse(RESULT_SUCCESS, null);
        }

        // 清空当前对象
        currentTask = null;
        isStopped = true;
        startNextTask();
    }

    /**
     * Handles one data packet for the current task and ignores it until a positive file size is
     * known. A null packet, from a report of 8 bytes or less, skips writing but still reports
     * progress and can finish the task.
     */
    private void handleReport(CommonFileTransferActiveReport filePacket) {
        if (currentTask == null) {
            return;
        }
        if (currentTask.getFileSize() <= 0) {
            return;
        }

        // Read before writeChunk, so progress and the completion check use the offset from before
        // this packet. While that is below the size the next chunk is requested, and
        // requestNextChunk finishes the task once nextChunk returns null.
        int offset = currentTask.getOffset();

        if (filePacket != null) {
            // 服务未关闭的情况，走业务逻辑
            boolean written;
            try {
                // A write error aborts the task with RESULT_FILE_IO_ERROR. A false result returns
                // without requesting more data or reporting progress, leaving the per-chunk
                // timeout running.
                written = currentTask.writeChunk(filePacket.getValue());
            } catch (SensorException ex) {
                handleError(RESULT_FILE_IO_ERROR);
                return;
            }

            if (!written) {
                return;
            }
            if (offset < currentTask.getFileSize()) {
                transferHandler.sendEmptyMessage(MSG_REQUEST_DATA);
            }
        }
        BreakPointCallback listener = currentTask.getListener();
        if (listener != null) {
            // Progress carries the file type's value when one is set, otherwise the file number.
            if (currentTask.getFileType() != null) {
                listener.onProgress(offset, currentTask.getFileSize(), currentTask.getFileType().getValue());
            } else {
                listener.onProgress(offset, currentTask.getFileSize(), currentTask.getFileNumber());
            }
        }
        if (offset >= currentTask.getFileSize()) {
            LogUtils.info("-->", "currentFileSize >= currentTask.getFileSize(),current size =" + offset
                    + ",current fileSize=" + currentTask.getFileSize() + " current task file="
                    + currentTask.getFileName() + ",call onFinish()");
            finishCurrentTask();
        }
    }

    /**
     * Runs every step on the looper of the SDK common thread, so requests and timeout handling
     * execute one at a time in posting order.
     */
    private class FileTransferHandler extends Handler {

        public FileTransferHandler(HandlerThread looper) {
            super(looper.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.info(TAG, "handleMessage msgcode = " + msg.what);
            switch (msg.what) {
                case MSG_GET_FILE_INFO:
                    if (currentTask == null) {
                        return;
                    }
                    // The file type value is preferred. With no type and a file number of 0
                    // nothing is sent, and the overall timeout later aborts the task.
                    if (currentTask.getFileType() != null) {
                        LogUtils.info(TAG, "getFileInfo with fileTask, filename ="
                                + currentTask.getFileName() + ",fileType ="
                                + currentTask.getFileType().getValue());
                        sendGetFileInfo(currentTask.getFileName(), currentTask.getFileType().getValue(),
                                currentTask.getStartTime(), currentTask.getEndTime());
                    } else if (currentTask.getFileNumber() != 0) {
                        LogUtils.info(TAG, "getFileInfo with fileType, filename =" + currentTask.getFileName() + ",fileType =" + currentTask.getFileNumber());
                        sendGetFileInfo(currentTask.getFileName(), currentTask.getFileNumber(),
                                currentTask.getStartTime(), currentTask.getEndTime());
                    }
                    break;
                case MSG_PULL_FILE_INFO:
                    if (currentTask == null) {
                        return;
                    }
                    sendDataRequest(currentTask.getFileId());
                    break;
                case MSG_REQUEST_DATA:
                    requestNextChunk();
                    break;
                case MSG_FILE_INFO_TIME_OUT_MAIN:
                    LogUtils.info(TAG, "main time out!" + msg.what);
                    // Runs even with no current task, in which case handleError only tries to
                    // start the next one.
                    handleError(RESULT_TIME_OUT);
                    break;
                case MSG_FILE_INFO_TIME_OUT:
                    // A per-chunk timeout arriving with no current task is ignored; otherwise it
                    // aborts the task like the overall timeout.
                    if (currentTask == null) {
                        return;
                    }
                    LogUtils.info(TAG, "one frame time out!" + msg.what + "and retry 3 times "
                            + currentTask.getWrittenCount());
                    handleError(RESULT_TIME_OUT);
                    break;
                default:
                    break;
            }
        }
    }

}
