/*
 * A singleton service that builds command payloads for a connected device (today's motion data,
 * heart rate zone, switches, sleep status, user profile), sends them through the inherited send
 * methods, and routes replies by the command id held in byte 1. Detailed fitness sync is a chain
 * of requests: command 10 with a time window returns a sample frame count, then command 11 fetches
 * each sample frame by index, command 12 returns a status frame count, and command 13 fetches each
 * status frame, after which finishSync answers the caller. The step handlers share the window,
 * counters, indexes, detailData, dsStates, callback and syncing flag as instance fields, so a
 * second sync is refused while one runs. A timeout message, connect state 3 or 4, or a command
 * error on steps 10 to 13 also ends the sync by answering with an error code.
 */
package com.huawei.hiresearch.sensorprosdk.fitness;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiresearch.sensorprosdk.callback.ResponseCallback;
import com.huawei.hiresearch.sensorprosdk.callback.Result;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.FitnessDetailData;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.FitnessUserInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.HeartRateZone;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.SampleFrame;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.StatusFrame;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.StatusPoint;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.TodayMotionDataArray;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.UserProfileConfig;
import com.huawei.hiresearch.sensorprosdk.datatype.sleep.DsStateT;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.devicemgr.d.SensorBaseService;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;
import com.huawei.hiresearch.sensorprosdk.utils.PacketParser;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FitnessService extends SensorBaseService {
    /**
     * Eager singleton; the constructor is private, so all callers share one set of sync fields.
     */
    private static FitnessService instance = new FitnessService();
    /**
     * Number of sample frames reported by the command 10 reply, and the next frame index to
     * request with command 11; both are reset when that reply arrives.
     */
    private int sampleCount = 0;
    private int sampleIndex = 0;
    private int statusCount = 0; // 状态点数据总计数
    private int statusIndex = 0;// 状态点数据索引
    /**
     * Query window in seconds, kept because the command 12 request reuses the same window after
     * the sample frames are done.
     */
    private long startTime = 0L;
    private long endTime = 0L;
    /**
     * True from a successful syncFitnessDetail start until finishSync, the timeout, or a
     * disconnect state clears it.
     */
    private boolean syncing = false;
    /**
     * Collects sample and status lists across all step replies; replaced by a fresh object on each
     * accepted sync.
     */
    private FitnessDetailData detailData;
    /**
     * Sleep states turned into per-minute status points when a sync succeeds; dropped by
     * finishSync.
     */
    private List<DsStateT> dsStates = null;
    /**
     * Created lazily on the first sync, so cancelTimeout must tolerate null.
     */
    private TimeoutHandler handler;
    /**
     * Caller of the running sync; null whenever no sync is waiting for an answer, which keeps it
     * from being answered twice.
     */
    private ResponseCallback<FitnessDetailData> callback = null;

    private FitnessService() {
        super(7);
    }

    // 创建处理超时的handler
    private void createHandler() {
        // Timeout messages run on the shared common thread's looper, not on the thread that
        // started the sync.
        HandlerThread handlerThread = ThreadManager.getInstance().getSensorProCommonThread();
        handler = new TimeoutHandler(handlerThread.getLooper());
    }

    /**
     * 获取FitnessService单例
     */
    public static FitnessService getInstance() {
        return instance;
    }

    @Override
    protected ResponseCallback<DeviceInfo> createDeviceInfoCallback() {
        // The returned callback forwards each device status report to handleDeviceStatus, which
        // only acts on a running sync.
        return new ResponseCallback<DeviceInfo>() {
            @Override
            public void onResponse(int reCode, DeviceInfo info) {
                handleDeviceStatus(reCode, info);
            }

            // A null info is ignored, and connect states other than 3 and 4 leave a running sync
            // untouched.
            public void handleDeviceStatus(int reCode, DeviceInfo info) {
                if (info != null) {
                    LogUtils.info("FitnessService", "device status change status=" + info.getConnectState());
                    // Connect states 3 and 4 abort a running detail sync with 120012, then drop its
                    // callback and timeout, pending callbacks and the syncing flag.
                    if ((info.getConnectState() == 3)
                            || (info.getConnectState() == 4)) {
                        if (callback != null) {
                            callback.onResponse(120012, null);
                        }
                        callback = null;
                        cancelTimeout(TimeoutHandler.SYNC_SESSION_TIMEOUT);
                        clearCallbacks();
                        syncing = false;
                    }
                }
            }
        };
    }


    /**
     * 获取当日运动数据数据
     *
     * @param callback 回调对象
     */
    public void getTodayMotionData(final ResponseCallback<TodayMotionDataArray> callback) {
        // Like every public command method here, a disconnected device gets 120007 at once and
        // nothing is sent.
        if (!isDeviceConnected()) {
            callback.onResponse(120007, null);
            return;
        }

        byte[] data = FitnessParser.buildInitCommand();

        // Sent as command 3; its reply reaches parseTodayMotionData through parseResponse, and the
        // result is delivered to this callback.
        sendCommandWithCallback(3, HEXUtils.byteToHex(data), callback);
    }

    /**
     * 查询心率区间
     *
     * @param config   心率区间配置
     * @param callback 回调对象
     */
    public void queryHeartRateZone(HeartRateZone config, ResponseCallback<byte[]> callback) {
        if (!isDeviceConnected()) {
            callback.onResponse(120007, null);
            return;
        }

        // The encoded zone is sent as command 33, whose reply is read by the generic
        // PacketParser.parseResult.
        String dataRawHeartRateZoneRequest = FitnessParser.encodeHeartRateZone(config);
        sendCommandWithCallback(33, dataRawHeartRateZoneRequest, callback);
    }


    /**
     * 同步心肺数据
     *
     * @param startTime   整个心肺耐力数据查询的起始时间
     * @param stopTime    整个心肺耐力数据查询的结束时间
     * @param dsStateList 睡眠状态列表
     * @param callback    回调对象
     */
    public void syncFitnessDetail(int startTime, int stopTime, List<DsStateT> dsStateList, ResponseCallback<FitnessDetailData> callback) {
        if (!isDeviceConnected()) {
            callback.onResponse(120007, null);
            return;
        }

        // A second request is rejected with 300002 before any field is touched, so the running
        // sync keeps its window, data and callback.
        if (syncing) {
            callback.onResponse(300002, null);
            return;
        }
        // Fields are stored before the window check so that finishSync can report 300008 to this
        // caller on a bad window.
        this.dsStates = dsStateList;
        detailData = new FitnessDetailData();
        this.startTime = startTime;
        this.endTime = stopTime;
        statusCount = 0;
        statusIndex = 0;
        this.callback = callback;
        // 时间跨度最多8天，且需大于60秒
        if ((this.endTime - this.startTime) > 691200L || 0 == startTime || (this.endTime - this.startTime <= 60L)) {
            LogUtils.info("FitnessService", "syncFitnessDetailData start time is not correct. ");
            finishSync(300008);
            return;
        }
        syncing = true;
        // The command 10 reply carries the sample frame count and is handled by
        // handleSamplePointCount.
        byte[] command = FitnessParser.buildTimeWindowCommand(startTime, stopTime);
        sendCommand(10, HEXUtils.byteToHex(command));
        if (handler == null) {
            createHandler();
        }
        // Arms a 10 second timeout for the first step; handleSamplePointCount cancels it when the
        // count reply arrives.
        handler.sendEmptyMessageDelayed(TimeoutHandler.SYNC_SESSION_TIMEOUT, 10000L);
    }

    //setScientificSleepSwitch 开启/关闭科学睡眠
    // 格式: | FIELD_TAG(0x01) | VALUE_LENGTH(0x01) | VALUE |
    public void setScientificSleepSwitch(final int sleepSwitch, final ResponseCallback<byte[]> callback) {
        LogUtils.info("FitnessService", "service setScientificSleepSwitch enter!");

        if (!isDeviceConnected()) {
            callback.onResponse(120007, null);
            return;
        }

        byte tag = 1;
        byte len = 1;
        // One tag-length-value field: tag 1, length 1, then the switch value, sent as command 22.
        String strSwitch = HEXUtils.intToHex(tag) + HEXUtils.intToHex(len) + HEXUtils.intToHex(sleepSwitch);
        sendCommandWithCallback(22, strSwitch, callback);

    }

    // 设置开关状态
    // 格式: | FIELD_TAG(0x01) | VALUE_LENGTH(0x01) | VALUE |
    public void setFitnessSwitch(final int switchValue, final ResponseCallback<byte[]> callback) {
        if (!isDeviceConnected()) {
            callback.onResponse(120007, null);
            return;
        }

        byte tag = 1;
        byte len = 1;
        // Same one-field layout as the sleep switch, sent as command 28.
        String strSwitch = HEXUtils.intToHex(tag) + HEXUtils.intToHex(len) + HEXUtils.intToHex(switchValue);
        sendCommandWithCallback(28, strSwitch, callback);
    }

    @Override
    public void onCommandError(int commandType, int errorCode) {
        // Only the four sync steps end the sync here, passing the device error code on; an
        // errorCode of 0 would be taken by finishSync as success.
        switch (commandType) {
            case 10:
            case 11:
            case 12:
            case 13:
                finishSync(errorCode);
                break;
            default:
                break;
        }
    }

    /**
     * 获取结果
     *
     * @param commandType 命令类型
     * @param data        数据
     * @return 结果result
     */
    @Override
    public Result parseResponse(int commandType, byte[] data) {
        LogUtils.info("FitnessService", "getResult(): " + HEXUtils.byteToHex(data));
        Result result = null;
        // A null reply or one shorter than 2 bytes yields a null result, since byte 1 holds the
        // command id.
        if (data != null && 1 < data.length) {
            LogUtils.info("FitnessService", "receive,data commandId=" + data[1]);
            switch (data[1]) {
                case 3:
                    result = parseTodayMotionData(data);
                    break;
                case 2:
                case 33:
                    result = PacketParser.parseResult(data);
                    break;
                case 27:
                    result = PacketParser.parseResult(data);
                    break;
                case 28:
                    result = PacketParser.parseResult(data);
                    break;
                case 22:
                    result = PacketParser.parseResult(data);
                    break;
                case 23:
                    result = PacketParser.parseResult(data);
                    break;
                case 24:
                    result = PacketParser.parseResult(data);
                    break;
                case 21:
                    result = parseUserInfo(data);
                    break;
                // Sync step replies return no result; they drive the next request and report
                // through the sync callback instead.
                case 10:
                    handleSamplePointCount(data);
                    break;
                case 11:
                    handleSamplePoint(data);
                    break;
                case 12:
                    handleStatusFrameCount(data);
                    break;
                case 13:
                    handleStatusFrame(data);
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * 取消异步回调超时的处理
     */
    private void cancelTimeout(int type) {
        // Removes only pending messages of the given type; a missing handler or no pending message
        // is a no-op.
        if (null != handler && handler.hasMessages(type)) {
            handler.removeMessages(type);
        }
    }

    // 资源代回调的超时处理
    private class TimeoutHandler extends Handler {
        // 整个同步process的超时
        static final int SYNC_SESSION_TIMEOUT = 10001;

        TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // On timeout the sync ends (a new one may start) and the caller gets 300001. The
                // callback is dropped before the answer, so a late reply cannot report a second
                // time and a sync started on hearing it keeps its own callback.
                case SYNC_SESSION_TIMEOUT: {
                    ResponseCallback<FitnessDetailData> timedOut = callback;
                    callback = null;
                    syncing = false;
                    if (timedOut != null) {
                        timedOut.onResponse(300001, null);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Byte 2 equal to 127 marks an error reply, whose result code is returned with no data.
     * Otherwise the data is parsed and returned with 100000, and a TLVException gives 201000 with
     * null data.
     */
    private Result<TodayMotionDataArray> parseTodayMotionData(byte[] data) {
        LogUtils.info("FitnessService", "procGetTodayFitnessData Complete");
        int reCode;
        TodayMotionDataArray todayMotionDataArray = null;
        try {
            if (127 == data[2]) {
                reCode = FitnessParser.parseResultCode(data);
                LogUtils.warn("FitnessService", "procGetTodayFitnessData return err:" + reCode);
            } else {
                // 2. 解析运动数据
                todayMotionDataArray = FitnessParser.parseTodayMotions(data);
                reCode = 100000;
            }
            return new Result<>(reCode, todayMotionDataArray);
        } catch (TLVException ex) {
            reCode = 201000;
            LogUtils.error("FitnessService", "procGetTodayFitnessData Exception :"
                    + HEXUtils.byteToHex(data));
            LogUtils.info("FitnessService", " Exception :" + ex.getMessage());
            return new Result<>(reCode, todayMotionDataArray);
        }
    }

    /**
     * Resets the sample counters and cancels the session timeout. An error reply ends the sync
     * with the device's code.
     */
    private void handleSamplePointCount(byte[] data) {
        sampleCount = 0;
        sampleIndex = 0;
        cancelTimeout(TimeoutHandler.SYNC_SESSION_TIMEOUT);
        try {
            if (127 == data[2]) {
                int reCode = FitnessParser.parseResultCode(data);
                finishSync(reCode);
                return;
            } else {
                try {
                    // A count that fails to parse stays 0, so the flow skips the sample frames and
                    // goes straight to the status frame count.
                    sampleCount = FitnessParser.parseCountValue(data);
                } catch (TLVException exception) {
                    LogUtils.error("FitnessService", "unGetSampleFrameCount error!");
                }


                // With a count of 3, index 0 is requested here, handleSamplePoint requests 1 and
                // 2, and the reply for index 2 leads to command 12.
                if (sampleCount > 0) {
                    byte[] request = FitnessParser.buildUint16Command(sampleIndex);
                    sendCommand(11,
                            HEXUtils.byteToHex(request));
                    ++sampleIndex;
                } else {
                    byte[] req =
                            FitnessParser.buildTimeWindowCommand(startTime, endTime);
                    sendCommand(12,
                            HEXUtils.byteToHex(req));
                    // The timeout is re-armed for the status count step, which cancels it again on
                    // reply.
                    handler.sendEmptyMessageDelayed(TimeoutHandler.SYNC_SESSION_TIMEOUT, 10000L);
                }
            }
        } catch (TLVException ex) {
            syncing = false;
            LogUtils.error("FitnessService", "procGetSamplePointFrameCount Exception :"
                    + HEXUtils.byteToHex(data));

            LogUtils.error("FitnessService", "get frame tlv error" + ex.getLocalizedMessage());
        }
    }

    /**
     * An error reply ends the sync and returns. A frame that fails to parse is only logged, and
     * the loop still moves on to the next index.
     */
    private void handleSamplePoint(byte[] data) {
        try {
            if (127 == data[2]) {
                int reCode = FitnessParser.parseResultCode(data);
                finishSync(reCode);
                return;
            } else {
                SampleFrame sampleFrame = FitnessParser.parseSampleFrame(data);
                detailData.addSampleList(sampleFrame.getDataRawSample());
            }
        } catch (TLVException ex) {
            LogUtils.error("FitnessService", "procGetSamplePointFrame Exception :"
                    + HEXUtils.byteToHex(data));
        }

        // sampleIndex was already advanced past the frame just requested, so reaching sampleCount
        // means every frame has been asked for.
        if (sampleIndex < sampleCount) {
            byte[] request =
                    FitnessParser.buildUint16Command(sampleIndex);
            sendCommand(11,
                    HEXUtils.byteToHex(request));
            ++sampleIndex;
        } else {
            byte[] req =
                    FitnessParser.buildTimeWindowCommand(startTime, endTime);
            // After the last sample frame, the same window is sent as command 12 to get the status
            // frame count.
            sendCommand(12,
                    HEXUtils.byteToHex(req));
        }
    }


    /**
     * An error reply ends the sync. A count that fails to parse stays 0, which ends the sync as a
     * success with sample data only.
     */
    private void handleStatusFrameCount(byte[] data) {
        statusCount = 0;
        statusIndex = 0;
        cancelTimeout(TimeoutHandler.SYNC_SESSION_TIMEOUT);
        try {
            if (127 == data[2]) {
                int reCode = FitnessParser.parseResultCode(data);
                finishSync(reCode);
                return;
            } else {
                statusCount = FitnessParser.parseTotalCount(data);
            }
        } catch (TLVException e) {
            LogUtils.error("FitnessService", "procGetStatusFrameCount Exception :"
                    + HEXUtils.byteToHex(data));
            LogUtils.info("FitnessService", "Exception,ex=" + e.getMessage());
        }

        // Requests status frame 0 and advances the index; later frames are requested from
        // handleStatusFrame.
        if (statusCount > 0) {
            byte[] request = FitnessParser.buildUint16Command(statusIndex);
            sendCommand(13, HEXUtils.byteToHex(request));
            ++statusIndex;
        } else {
            // Zero status frames still count as success, so the sleep points are filled in and
            // detailData is delivered.
            finishSync(0);
        }
    }

    private void handleStatusFrame(byte[] data) {
        // reCode is local to each reply, so only the last frame decides the outcome: if that frame
        // fails to parse, the sync ends with 201000 and no data, even when earlier frames were
        // stored.
        int reCode = 201000;
        try {
            if (127 == data[2]) {
                reCode = FitnessParser.parseResultCode(data);
                finishSync(reCode);
                return;
            } else {
                StatusFrame statusFrame = FitnessParser.parseStatusFrame(data);
                List<StatusPoint> statusPoints = statusFrame.getDataRawStatus();
                detailData.addStatusList(statusPoints);
                reCode = 0;
            }
        } catch (TLVException e) {
            // 解析失败，保留错误码
        }

        // While frames remain, the next index is requested and the sync stays open; the final
        // reply's reCode is passed to finishSync.
        if (statusIndex < statusCount) {
            byte[] request = FitnessParser.buildUint16Command(statusIndex);
            sendCommand(13, HEXUtils.byteToHex(request));
            ++statusIndex;
        } else {
            finishSync(reCode);
        }
    }

    /**
     * 补充以分钟为周期的状态点
     */
    private void fillStatusPoints() {
        // For each sleep state, the start time is truncated to the minute in the local calendar.
        // Type 6 points are then added every 60 seconds up to and including the end.
        List<StatusPoint> points = new ArrayList<>();
        if (dsStates != null) {
            Calendar cal = Calendar.getInstance();

            // 补充以分钟为周期的状态点
            for (DsStateT sleep : dsStates) {
                // Sleep times are epoch seconds, and Calendar works in milliseconds.
                cal.setTimeInMillis((long) sleep.getStartTime() * 1000);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);

                // For example, with a whole-minute zone offset, start 1000 becomes 960, and end
                // 1130 gives points at 960, 1020 and 1080.
                for (int i = (int) (cal.getTimeInMillis() / 1000);
                     i <= sleep.getEndTime(); i += 60) {
                    StatusPoint state = new StatusPoint();
                    state.setType(6);
                    state.setTimeStamp(i);
                    points.add(state);
                }
            }
        }

        // Nothing is added when there are no sleep states or no sync data object.
        if (detailData != null && !points.isEmpty()) {
            detailData.addStatusList(points);
        }
    }

    /**
     * Code 0 is the internal success value and is reported to the caller as 100000 together with
     * detailData. Any other code is reported with null data.
     */
    private void finishSync(int code) {
        // syncing is cleared before the callback runs, so a callback can start a new sync at once.
        syncing = false;
        if (callback != null) {
            if (code == 0) {
                fillStatusPoints();
                callback.onResponse(100000, detailData);
            } else {
                callback.onResponse(code, null);
            }
        }
        // Clears the per-sync inputs so that a late reply or a timeout finds no callback to
        // answer.
        dsStates = null;
        callback = null;
    }

    /**
     * Reached through command id 21. It follows the same pattern as parseTodayMotionData: 127 in
     * byte 2 gives the device code with null, success gives 100000, and a parse failure gives
     * 201000.
     */
    private Result<FitnessUserInfo> parseUserInfo(byte[] data) {
        int reCode;
        FitnessUserInfo userInfo = null;
        try {
            if (127 == data[2]) {
                reCode = FitnessParser.parseResultCode(data);
                LogUtils.warn("FitnessService", "procGetFitnessUserInfo return err:" + reCode);
            } else {
                // 2. 解析用户数据
                userInfo = FitnessParser.parseUserInfo(data);
                reCode = 100000;
            }
            return new Result<>(reCode, userInfo);
        } catch (TLVException ex) {
            reCode = 201000;
            LogUtils.error("FitnessService", "procGetFitnessUserInfo Exception :"
                    + HEXUtils.byteToHex(data));
            LogUtils.info("FitnessService", " Exception :" + ex.getMessage());
            return new Result<>(reCode, userInfo);
        }
    }

    /**
     * 通知手环睡眠状态
     *
     * @param status   状态值
     * @param callback 回调对象
     */
    public void notifySleepStatus(final int status, final ResponseCallback<byte[]> callback) {
        LogUtils.info("FitnessService", "service notifySleepStatus enter!");
        if (!isDeviceConnected()) {
            callback.onResponse(120007, null);
            return;
        }

        byte tag = 1;
        byte len = 1;

        // One field with tag 1 and length 1 holding the status, sent as command 24, whose reply
        // goes through PacketParser.parseResult.
        String strStatus = HEXUtils.intToHex(tag) + HEXUtils.intToHex(len) + HEXUtils.intToHex(status);

        sendCommandWithCallback(24, strStatus, callback);
    }

    // 设置APP端用户配置信息
    // 格式: | FIELD_TAG1| VALUE_LENGTH1| VALUE1|| FIELD_TAG2| VALUE_LENGTH2| VALUE2|.....
    //FIELD_TAG1=0x01(身高),VALUE_LENGTH1=0x01
    //FIELD_TAG2=0x02(体重),VALUE_LENGTH2=0x01
    //FIELD_TAG3=0x03(年龄),VALUE_LENGTH3=0x01
    //FIELD_TAG4=0x04(生日),VALUE_LENGTH4=0x04,VALUE4.年(2字节),VALUE4.月,VALUE4.日
    //FIELD_TAG5=0x05(性别),VALUE_LENGTH5=0x01
    //FIELD_TAG6=0x06(行走步长),VALUE_LENGTH6=0x01
    //FIELD_TAG7=0x07(跑步步长),VALUE_LENGTH7=0x01
    public void setUserProfile(final UserProfileConfig userProfileConfig, final ResponseCallback<byte[]> callback) {
        LogUtils.info("FitnessService", "service notifySleepStatus enter!");
        if (!isDeviceConnected()) {
            callback.onResponse(120007, null);
            return;
        }
        // Length 1 applies to every field except the birthday, which states its own length of 4.
        byte len = 1;
        //所有字段如果需要设置都要在以下字符串里
        StringBuilder strValue = new StringBuilder();
        //身高
        strValue.append(HEXUtils.intToHex(1)).append(HEXUtils.intToHex(len)).append(HEXUtils.intToHex(userProfileConfig.getHeight()));//1:HEIGHT
        //体重
        strValue.append(HEXUtils.intToHex(2)).append(HEXUtils.intToHex(len)).append(HEXUtils.intToHex(userProfileConfig.getWeight()));//2:WEIGHT
        //年龄
        strValue.append(HEXUtils.intToHex(3)).append(HEXUtils.intToHex(len)).append(HEXUtils.intToHex(userProfileConfig.getAge()));//3:AGE
        //生日
        strValue.append(HEXUtils.intToHex(4)).append(HEXUtils.intToHex(4)).append(HEXUtils.int2Uint16Hex(userProfileConfig.getBirthday()[0]))
                .append(HEXUtils.intToHex(userProfileConfig.getBirthday()[1])).append(HEXUtils.intToHex(userProfileConfig.getBirthday()[2]));
        //性别
        strValue.append(HEXUtils.intToHex(5)).append(HEXUtils.intToHex(len)).append(HEXUtils.intToHex(userProfileConfig.getGender()));//5:GENDER
        //行走步长
        strValue.append(HEXUtils.intToHex(6)).append(HEXUtils.intToHex(len)).append(HEXUtils.intToHex(userProfileConfig.getWalk_step_length()));//6:WALK_STEP_LENGTH
        //跑步步长
        strValue.append(HEXUtils.intToHex(7)).append(HEXUtils.intToHex(len)).append(HEXUtils.intToHex(userProfileConfig.getRun_step_length()));//7:RUN_STEP_LENGTH

        // The seven fields go out in tag order 1 to 7 as command 2, whose reply is read by
        // PacketParser.parseResult.
        sendCommandWithCallback(2, strValue.toString(), callback);
    }
}
