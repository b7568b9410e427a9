/*
 * Talks to the device about workouts through the command and callback machinery of
 * SensorBaseService. Methods encode their parameters as hex tag-length-value strings and send them
 * under command ids 1, 7, 8, 10, 17 and 18. parseResponse routes each reply by its second byte to
 * PacketParser or WorkoutParser. Unsolicited frames with ids 2 and 17 are taken by shouldDiscard
 * and handed to the realtime listener. A workout detail download fetches one record index at a
 * time on a handler thread: queryWorkoutDetails starts a WorkOutSession, and each reply schedules
 * the next request. A per-request timeout ends a stalled download, and the busy flag turns away a
 * second query while one is running.
 */
package com.huawei.hiresearch.sensorprosdk.workout;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiresearch.sensorprosdk.callback.ProgressResponseCallback;
import com.huawei.hiresearch.sensorprosdk.callback.Result;
import com.huawei.hiresearch.sensorprosdk.callback.ResponseCallback;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.RealTimeWorkoutData;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkOutRecord;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkOutRecordStatistics;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkoutData;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.devicemgr.d.SensorBaseService;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;
import com.huawei.hiresearch.sensorprosdk.utils.PacketParser;

import java.util.Date;
import java.util.List;

/**
 * WorkOutService
 */
public class WorkOutService extends SensorBaseService {
    private static final String TAG = "WorkOutService";

    /**
     * Handler message that fires when a detail request has gone unanswered for TIMEOUT_DETAIL; its
     * value only needs to differ from MSG_CODE_DETAIL_GET.
     */
    private static final int MSG_CODE_DETAIL_TIMEOUT = 99;

    /**
     * Handler message that requests the next record index of the current session.
     */
    private static final int MSG_CODE_DETAIL_GET = 10;

    /**
     * 60 000 ms, armed anew before each detail request rather than once for the whole download.
     */
    private static final int TIMEOUT_DETAIL = 60 * 1000;

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static WorkOutService instance;

    /**
     * Receives the parsed pushes of commands 2 and 17 from shouldDiscard; while null those frames
     * are still claimed there, just not passed on.
     */
    private ResponseCallback<RealTimeWorkoutData> listener = null;

    /**
     * Runs on the shared SensorPro common thread; it is created by the first queryWorkoutDetails
     * and kept afterwards.
     */
    private DetailHandler handler;

    /**
     * The running or most recent detail download; reply callbacks compare against it by identity
     * to ignore replies that belong to an older session.
     */
    private WorkOutSession session = null;

    /**
     * True from queryWorkoutDetails until completion, an error reply or a timeout; while it is
     * set, new detail queries are refused with 120008.
     */
    private boolean busy = false;


    private WorkOutService() {
        super(23);
    }

    /**
     * Get an instance of WorkOutService
     *
     * @return WorkOutService
     */
    public static WorkOutService getInstance() {
        if (instance == null) {
            instance = new WorkOutService();
        }
        return instance;
    }

    @Override
    public Result parseResponse(int cmdId, byte[] data) {
        LogUtils.info(TAG, "getResult(): " + HEXUtils.byteToHex(data));
        // Null replies and replies shorter than two bytes give null, because the command id sits
        // at data[1].
        if (data != null && data.length > 1) {
            LogUtils.info(TAG, "receive,data commandId=" + data[1]);
            // Commands 1 and 18 (start and control) carry only a result, which PacketParser
            // extracts and which is copied into a new Result.
            switch (data[1]) {
                case 1:
                case 18:
                    Result ret = PacketParser.parseResult(data);
                    return new Result(ret.getCode(), ret.getData());
                default:
                    break;
            }
            // Query replies are parsed by their own WorkoutParser method: 7 for records, 8 for
            // statistics, 10 for one WorkoutData block; any other id yields null.
            switch (data[1]) {
                case 7:
                    return WorkoutParser.parseWorkOutRecords(data);
                case 8:
                    return WorkoutParser.parseStatistics(data);
                case 10:
                    return WorkoutParser.parseWorkoutData(data);
                default:
                    return null;
            }
        }
        return null;
    }

    @Override
    public boolean shouldDiscard(byte[] data) {
        // Only the device's pushes, command 2 (workout status) and 17 (realtime data), are claimed
        // here with true; every other frame, and any null or one-byte one, returns false.
        if (data != null && data.length > 1) {
            switch (data[1]) {
                case 2:
                    LogUtils.info(TAG, "workout status=" + HEXUtils.byteToHex(data));
                    if (listener != null) {
                        Result result = WorkoutParser.parseRealTimeOperatorType(data);
                        // A listener exception is logged and swallowed, so the frame is still
                        // reported as handled.
                        try {
                            ((ResponseCallback) listener).onResponse(result.getCode(), result.getData());
                        } catch (Exception e) {
                            LogUtils.error(TAG, "dispatchPassiveData onResponse Error=" + e.getMessage());
                        }
                    }
                    return true;

                case 17:
                    if (listener != null) {
                        Result result = WorkoutParser.parseRealTimeData(data);
                        try {
                            ((ResponseCallback) listener).onResponse(result.getCode(), result.getData());
                        } catch (Exception e) {
                            LogUtils.error(TAG, "dispatchPassiveData onResponse Error=" + e.getMessage());
                        }
                    }
                    return true;
                default:
                    return false;
            }

        }
        return false;
    }

    /**
     * setListener
     *
     * @param listener listener
     */
    public void setListener(ResponseCallback<RealTimeWorkoutData> listener) {
        this.listener = listener;
    }

    @Override
    protected ResponseCallback<DeviceInfo> createDeviceInfoCallback() {
        // Connect states 3 and 4 make the service drop its pending callbacks through
        // clearCallbacks; other states change nothing.
        return new ResponseCallback<DeviceInfo>() {
            @Override
            public void onResponse(int code, DeviceInfo data) {
                onDeviceInfo(code, data);
            }

            public void onDeviceInfo(int code, DeviceInfo deviceInfo) {
                if (deviceInfo.getConnectState() == 3
                        || deviceInfo.getConnectState() == 4) {
                    WorkOutService.this.clearCallbacks();
                }
            }
        };
    }

    /**
     * Start to execute some sports
     *
     * @param workType WorkType
     * @param workSid workSid
     * @param callback ResponseCallback<byte[]>
     */
    public void sendWorkoutStart(int workType, int workSid, final ResponseCallback<byte[]> callback) {
        // Each field is a tag, a one-byte length and a value: tag 2 the work type, tag 3 a fixed
        // 1, tag 5 workSid, tag 6 a four-byte timestamp, tag 11 a fixed 1.
        StringBuilder data = new StringBuilder();
        data.append(HEXUtils.intToHex(2))
                .append(HEXUtils.intToHex(1))
                .append(HEXUtils.intToHex(workType));
        data.append(HEXUtils.intToHex(3))
                .append(HEXUtils.intToHex(1))
                .append(HEXUtils.intToHex(1));
        data.append(HEXUtils.intToHex(5))
                .append(HEXUtils.intToHex(1))
                .append(HEXUtils.intToHex(workSid));

        // Milliseconds since the epoch divided by 1000 give whole seconds, cut to an int and sent
        // as an unsigned 32-bit value.
        int approximateUTCSec = (int) (new Date().getTime() / 1000);
        data.append(HEXUtils.intToHex(6))
                .append(HEXUtils.intToHex(4))
                .append(HEXUtils.int2Uint32Hex(approximateUTCSec));
        data.append(HEXUtils.intToHex(11))
                .append(HEXUtils.intToHex(1))
                .append(HEXUtils.intToHex(1));

        // The fields are wrapped in a 0x81 element whose length is data.length()/2, the byte count
        // at two hex digits per byte; with two digits per one-byte value and eight for the
        // timestamp, the five fields make 36 digits, so the length is 18.
        this.sendCommandWithCallback(1,
                HEXUtils.intToHex(0x81) + HEXUtils.intToHex(data.length() / 2) + data.toString(), callback);
    }

    /**
     * sendWorkoutControl
     * @param workoutOperType int
     * @param callback ResponseCallback<byte[]>
     */
    public void sendWorkoutControl(int workoutOperType, final ResponseCallback<byte[]> callback) {
        StringBuilder data = new StringBuilder();
        // A single tag-1 field carries workoutOperType; unlike the query commands it has no 0x81
        // wrapper.
        data.append(HEXUtils.intToHex(1))
                .append(HEXUtils.intToHex(1))
                .append(HEXUtils.intToHex(workoutOperType));
        this.sendCommandWithCallback(18, data.toString(), callback);
    }

    /**
     * Tells the device to push realtime workout data (command 17) or stop: type 1 on, 0 off. The
     * device's answers arrive as command 17 pushes for the realtime listener, so the callback
     * only hears whether the notice was sent (100000) or the device is not connected (120007).
     *
     * @param type 1 on, 0 off
     * @param callback ResponseCallback<byte[]>
     */
    public void noticeRealTimeWorkOut(int type, final ResponseCallback<byte[]> callback) {
        // The payload is one tag-1 field holding type, sent without a reply callback.
        boolean sent = sendCommand(17, HEXUtils.intToHex(1) + HEXUtils.intToHex(1) + HEXUtils.intToHex(type));
        callback.onResponse(sent ? 100000 : 120007, null);
    }

    /**
     * Query a total of all workout records
     *
     * @param startTime startTime
     * @param endTime   endTime
     * @param callback  ResponseCallback<List<WorkOutRecord>>
     */
    public void queryWorkoutRecords(int startTime, int endTime, final ResponseCallback<List<WorkOutRecord>> callback) {
        StringBuilder data = new StringBuilder();

        // Time bounds are optional: startTime 0 sends no range at all, and endTime is sent only
        // together with a nonzero startTime, so an end without a start is ignored.
        if (startTime != 0) {
            data.append(HEXUtils.intToHex(3))
                    .append(HEXUtils.intToHex(4))
                    .append(HEXUtils.int2Uint32Hex(startTime));
            if (endTime != 0) {
                data.append(HEXUtils.intToHex(4))
                        .append(HEXUtils.intToHex(4))
                        .append(HEXUtils.int2Uint32Hex(endTime));
            }
        }

        // With no bounds the wrapper is 0x81 followed by length 0; with both bounds it holds two
        // six-byte fields, so the length is 12.
        this.sendCommandWithCallback(7,
                HEXUtils.intToHex(0x81) + HEXUtils.intToHex(data.length() / 2) + data.toString(), callback);
    }

    /**
     * Query the statistics of a workout record
     *
     * @param workoutRecordId workoutRecordId
     * @param callback        ResponseCallback<WorkOutRecordStatistics>
     */
    public void queryWorkoutStatistics(int workoutRecordId, final ResponseCallback<WorkOutRecordStatistics> callback) {
        StringBuilder data = new StringBuilder();
        // The record id is sent as an unsigned 16-bit value under tag 2.
        data.append(HEXUtils.intToHex(2))
                .append(HEXUtils.intToHex(2))
                .append(HEXUtils.int2Uint16Hex(workoutRecordId));

        this.sendCommandWithCallback(8,
                HEXUtils.intToHex(0x81) + HEXUtils.intToHex(data.length() / 2) + data.toString(), callback);
    }

    /**
     * Query workout details, WorkOutRecord returned from queryWorkoutRecords
     *
     * @param workOutRecord WorkOutRecord
     * @param callback      ProgressResponseCallback<List<WorkoutData>>
     */
    public void queryWorkoutDetails(WorkOutRecord workOutRecord, final ProgressResponseCallback<List<WorkoutData>> callback) {
        // A call made while a download runs gets 120008 at once, and the running session is left
        // untouched.
        if (busy) {
            callback.onResponse(120008, null);
            return;
        }
        busy = true;

        // A new session replaces the previous, finished one.
        session = new WorkOutSession();
        session.setRecord(workOutRecord);
        session.setCallback(callback);

        // The handler is bound to the shared common thread's looper, so every step of the download
        // and its timeout run there, one after another.
        if (handler == null) {
            HandlerThread handlerThread = ThreadManager.getInstance().getSensorProCommonThread();
            handler = new DetailHandler(handlerThread.getLooper());

        }

        // The first request also goes through the handler, so that it too runs on that thread.
        handler.sendEmptyMessage(MSG_CODE_DETAIL_GET);
    }

    private void requestWorkoutData(int workoutRecordId, int index, final ResponseCallback<WorkoutData> callback) {
        StringBuilder data = new StringBuilder();
        // Tag 2 carries the record id and tag 3 the zero-based index, both as unsigned 16-bit
        // values.
        data.append(HEXUtils.intToHex(2))
                .append(HEXUtils.intToHex(2))
                .append(HEXUtils.int2Uint16Hex(workoutRecordId));
        data.append(HEXUtils.intToHex(3))
                .append(HEXUtils.intToHex(2))
                .append(HEXUtils.int2Uint16Hex(index));
        this.sendCommandWithCallback(10,
                HEXUtils.intToHex(0x81) + HEXUtils.intToHex(data.length() / 2) + data.toString(), callback);
    }

    private void requestNextDetail() {
        if (session != null && session.getRecord() != null) {
            WorkOutRecord workOutRecord = session.getRecord();

            int recordId = workOutRecord.getWorkout_record_id();
            int indexCount = workOutRecord.getWorkout_index_count();
            // currentCount is both the number of blocks received and the index to request next.
            int currentCount = session.getCurrentCount();
            if (session.getCallback() != null) {
                // Progress counts one beyond both values, so for indexCount 3 the callback sees
                // 1/4, 2/4 and 3/4 before the requests for indexes 0 to 2, and 4/4 just before
                // completion.
                session.getCallback().onProgress(currentCount + 1, indexCount + 1);
            }
            LogUtils.info(TAG, "getMotionMsgDetail,workoutRecordId=" + workOutRecord.getWorkout_record_id());
            LogUtils.info(TAG, "getMotionMsgDetail,maxCount=" + workOutRecord.getWorkout_index_count());
            LogUtils.info(TAG, "nextMotionMsgDetail,workoutRecordId=" + recordId);
            LogUtils.info(TAG, "nextMotionMsgDetail,currentCount=" + currentCount);
            // Once indexes 0 to indexCount-1 are all in, the pending timeout is cancelled and the
            // collected list is delivered; with indexCount 0 this completes at once with an empty
            // list.
            if (currentCount >= indexCount) {
                busy = false;
                handler.removeMessages(MSG_CODE_DETAIL_TIMEOUT);
                session.notifyComplete();
                return;
            }
            // The timeout is armed per record (60 s each), not for the whole download. It is
            // cancelled on any response of its session in time.
            handler.sendEmptyMessageDelayed(MSG_CODE_DETAIL_TIMEOUT, TIMEOUT_DETAIL);
            // Captured so that the reply callback can tell whether the session it belongs to is
            // still the current one.
            final WorkOutSession current = session;
            requestWorkoutData(recordId, currentCount, new ResponseCallback<WorkoutData>() {
                @Override
                public void onResponse(int code, WorkoutData data) {
                    onWorkoutData(code, data);
                }

                public void onWorkoutData(int code, WorkoutData data) {
                    // A reply that comes after its session timed out is dropped.
                    if (current != session || !busy) {
                        return;
                    }
                    handler.removeMessages(MSG_CODE_DETAIL_TIMEOUT);
                    // On success the block is stored, which advances currentCount, and the next
                    // index is requested through the handler; any other code ends the download
                    // with that code, with no retry.
                    if (code == 100000) {
                        session.addData(data);
                        handler.sendEmptyMessage(MSG_CODE_DETAIL_GET);
                    } else {
                        busy = false;
                        session.notifyError(code);
                    }
                }
            });
        } else {
            // Without a record there is nothing to download, and the next query may run.
            busy = false;
        }
    }

    private class DetailHandler extends Handler {
        public DetailHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtils.info(TAG, "nextMotionMsgDetail,msgcode=" + msg.what);
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CODE_DETAIL_GET:
                    requestNextDetail();
                    break;
                // Reached only if no reply removed this message within 60 s; the session gets
                // 10003 and busy is released, so a late reply is then dropped by the check in
                // onWorkoutData.
                case MSG_CODE_DETAIL_TIMEOUT:
                    LogUtils.error(TAG, "nextMotionMsgDetail,timeout");
                    session.notifyError(10003);
                    busy = false;
                    break;
                default:
                    break;
            }
        }
    }
}
