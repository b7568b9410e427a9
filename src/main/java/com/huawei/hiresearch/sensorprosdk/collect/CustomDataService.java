/*
 * Bridges an app and a wearable's collection features: public methods turn collection settings
 * into hex command strings and push them through a one-at-a-time queue to MaintenanceService.
 * Device packets on report 9 are parsed on a handler thread and fanned out to per-type callbacks.
 * The head of the queue stays queued until its reply arrives or a 15-second timeout fires, and
 * only then is the next command sent. A message-driven keep-alive loop resends a fixed command
 * every two minutes during long real-time measurements. The handler is created lazily, so a
 * callback must be registered or a command sent before any packet can be delivered. The parseData
 * flag, set by the start methods, chooses which parser non-ECG packets go through.
 */
package com.huawei.hiresearch.sensorprosdk.collect;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.huawei.hiresearch.sensorprosdk.callback.ResponseCallback;
import com.huawei.hiresearch.sensorprosdk.collect.command.CollectUniteCommandBuilder;
import com.huawei.hiresearch.sensorprosdk.collect.command.SceneUniteCommand;
import com.huawei.hiresearch.sensorprosdk.collect.command.UniteCommandBuilder;
import com.huawei.hiresearch.sensorprosdk.datatype.collectfile.CollectTaskStatus;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.FeatureData;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.SensorProEcgSceneConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.SensorProUniteCollectTypeConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.SensorProUnitePPGConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.ecg.EcgData;
import com.huawei.hiresearch.sensorprosdk.datatype.ecg.EcgInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.hr.HrData;
import com.huawei.hiresearch.sensorprosdk.datatype.rri.RRIData;
import com.huawei.hiresearch.sensorprosdk.datatype.sensor.SensorData;
import com.huawei.hiresearch.sensorprosdk.datatype.spo2.RealTimeSpo2Data;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener.BytesCallback;
import com.huawei.hiresearch.sensorprosdk.device.CommandUnpacker;
import com.huawei.hiresearch.sensorprosdk.device.MaintenanceService;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.EcgDataParser;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;
import com.huawei.hiresearch.sensorprosdk.utils.ParaserUtil;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

/**
 * Held as one eagerly built instance: the constructor is private and the static block creates it,
 * so getInstance returns the same object after class load.
 */
public class CustomDataService {

    private static final String TAG = "CustomService";
    // 实时数据保持指令
    private final String realtimeKeepAliveCommand = "360400000000";

    private ResponseCallback<HrData> hrCallback;

    private ResponseCallback<RRIData> rriCallback;

    private ResponseCallback<RealTimeSpo2Data> spo2Callback;

    private ResponseCallback<EcgInfo> ecgInfoCallback;

    private ResponseCallback<EcgData> ecgDataCallback;

    private ResponseCallback<SensorData> sensorCallback;

    private ResponseCallback<FeatureData> featureCallback;

    private ResponseCallback<byte[]> rawDataCallback;

    /**
     * Null until ensureHandler runs; while it is null, the packet listener drops every incoming
     * packet.
     */
    private DataHandler handler;

    private long realtimeMeasureTime;

    /**
     * Wall-clock millisecond time after which the keep-alive loop stops re-posting itself; it is
     * reset to 0 when the loop ends.
     */
    private long realtimeDeadline;

    private MaintenanceService deviceCommandManager;

    /**
     * Pending commands in send order. The head is the command now waiting for its reply, and it is
     * polled only on that reply or on timeout. Guarded by lock.
     */
    private Queue<SendTask> taskQueue;

    /**
     * Static lock guarding taskQueue; it is held only for queue reads and writes, never while a
     * command is sent or a callback runs.
     */
    private static final Object lock = new Object();

    /**
     * Set by the last start of unite or active/offline collection: true routes non-ECG packets to
     * processFeatureData, false routes them to processCollectData.
     */
    private boolean parseData;

    // 实时数据采集操作
    private boolean realtimeActive;

    private static CustomDataService instance;

    public static CustomDataService getInstance() {
        return instance;
    }

    private CustomDataService() {
        deviceCommandManager = MaintenanceService.getInstance();
        taskQueue = new LinkedList<>();
        parseData = false;
        realtimeActive = false;
        // Every packet is handed to the handler thread, so parsing and user callbacks run there. A
        // length of 957 alone marks an ECG block: a 957-byte packet becomes what 0, while a
        // 200-byte one becomes what 1 or 2 depending on parseData.
        deviceCommandManager.registerHandler(9, new BytesCallback() {
            @Override
            public void onPacket(int reportId, byte[] bytes) {
                if (null != bytes) {
                    Message message = new Message();
                    message.obj = bytes;
                    if (bytes.length == 957) {
                        message.what = 0;
                    } else {
                        if (parseData){
                            message.what = 2;
                        }else {
                            message.what = 1;
                        }
                    }
                    // If no setter or command has created the handler yet, the packet is
                    // discarded.
                    if (null != handler) {
                        handler.sendMessage(message);
                    }
                }
            }
        });
    }

    static {
        instance = new CustomDataService();
    }

    /**
     * Each setter first makes sure the handler exists so packets start being delivered; passing
     * null stops delivery for that type.
     */
    public void setHrCallback(ResponseCallback<HrData> callback) {
        ensureHandler();
        this.hrCallback = callback;
    }
    public void setRriCallback(ResponseCallback<RRIData> callback) {
        ensureHandler();
        this.rriCallback = callback;
    }

    public void setSpo2Callback(ResponseCallback<RealTimeSpo2Data> callback) {
        ensureHandler();
        this.spo2Callback = callback;
    }

    public void setEcgInfoCallback(ResponseCallback<EcgInfo> callback) {
        ensureHandler();
        this.ecgInfoCallback = callback;
    }

    public void setEcgDataCallback(ResponseCallback<EcgData> callback) {
        ensureHandler();
        this.ecgDataCallback = callback;
    }

    public void setSensorCallback(ResponseCallback<SensorData> callback) {
        ensureHandler();
        this.sensorCallback = callback;
    }

    public void setFeatureCallback(ResponseCallback<FeatureData> callback) {
        ensureHandler();
        this.featureCallback = callback;
    }

    public void setRawDataCallback(ResponseCallback<byte[]> callback) {
        ensureHandler();
        this.rawDataCallback = callback;
    }

    public void startTypedCollect(int type, final ResponseCallback<byte[]> callback) {
        // The command is the hex of 50, 1 and the type joined in that order; stopTypedCollect
        // differs only in its first value, 52.
        String command = HEXUtils.intToHex(50) + HEXUtils.intToHex(1) + HEXUtils.intToHex(type);
        // The reply payload is dropped, so the caller only learns the result code.
        SendTask sendTask = new SendTask(command, new ResponseCallback<byte[]>() {
            @Override
            public void onResponse(int code, byte[] bytes) {
                callback.onResponse(code, null);
            }
        });
        enqueueTask(sendTask);
    }

    public void stopTypedCollect(int type, final ResponseCallback<byte[]> callback) {
        String command = HEXUtils.intToHex(52) + HEXUtils.intToHex(1) + HEXUtils.intToHex(type);
        SendTask sendTask = new SendTask(command, new ResponseCallback<byte[]>() {
            @Override
            public void onResponse(int code, byte[] bytes) {
                callback.onResponse(code, null);
            }
        });
        enqueueTask(sendTask);
    }

    public void startEcgSceneCollect(SensorProEcgSceneConfigure scene, final ResponseCallback<byte[]> callback) {
        SceneUniteCommand sceneCommand = buildEcgSceneCommand(scene);
        LogUtils.debug(TAG, "startCollectCustomConfigData collect command:" + sceneCommand.generateUniteCommand());
        Log.d(TAG, "startCollectCustomConfigData collect command:" + sceneCommand.generateUniteCommand());
        // Uppercasing with Locale.US keeps hex letters unchanged under locale-specific case rules
        // such as Turkish.
        SendTask sendTask = new SendTask(sceneCommand.generateUniteCommand().toUpperCase(Locale.US), new ResponseCallback<byte[]>() {
            @Override
            public void onResponse(int code, byte[] bytes) {
                callback.onResponse(code, null);
            }
        });
        enqueueTask(sendTask);

    }

    @Deprecated
    public void startUniteCollect(final SensorProUniteCollectTypeConfigure collectConfig, final SensorProUnitePPGConfigure ppgCollectConfig, final ResponseCallback<byte[]> callback) {
        // Set before the command is queued, since packets that arrive once the device starts are
        // routed by this flag.
        this.parseData = collectConfig.isParseData();
        UniteCommandBuilder uniteCommand = buildUniteCommand(collectConfig, ppgCollectConfig);

        LogUtils.debug(TAG, "startCollectCustomConfigData collect command:" + uniteCommand.generateUniteCommand());
        SendTask sendTask = new SendTask(uniteCommand.generateUniteCommand().toUpperCase(Locale.US), new ResponseCallback<byte[]>() {
            @Override
            public void onResponse(int code, byte[] bytes) {
                callback.onResponse(code, null);
                // 设备返回时
                if (code == 100000) {

                    // Only the code 100000, the same code this class passes with parsed data,
                    // starts the keep-alive loop; any other code leaves realtimeActive as it was.
                    scheduleRealtimeCommand(collectConfig.getRealtimeMesureTimeOut());
                }
            }
        });
        enqueueTask(sendTask);
    }

    /**
     * Called only from reply callbacks, which run after dispatchTask has created the handler, so
     * handler is not null here. A timeout of 0 or less turns realtime off. A positive value up to
     * 120000 ms marks it active but posts nothing; for example, 60000 sets realtimeActive without
     * sending any keep-alive.
     */
    private void scheduleRealtimeCommand(long realtimeMesureTime) {
        LogUtils.info(TAG, "sendContinuousRealtimeCommand() realtimeMesureTime:" + realtimeMesureTime);
        this.realtimeActive = realtimeMesureTime > 0L;
        this.realtimeMeasureTime = realtimeMesureTime;
        if (realtimeActive && realtimeMesureTime > 120000L) {
            // Example: 300000 ms puts the deadline five minutes ahead. Message 3 then sends at 0,
            // 120 s, 240 s and 360 s, because each run sends before it checks the deadline.
            this.realtimeDeadline = System.currentTimeMillis() + realtimeMesureTime;
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Same flow as startUniteCollect, but the active config alone decides parseData and the
     * keep-alive timeout; the offline config only feeds the command.
     */
    public void startActiveAndOfflineCollect(final SensorProUniteCollectTypeConfigure activeCollectConfig, final SensorProUniteCollectTypeConfigure offlineCollectConfig, final SensorProUnitePPGConfigure ppgCollectConfig, final ResponseCallback<byte[]> callback) {
        this.parseData = activeCollectConfig.isParseData();
        CollectUniteCommandBuilder uniteCommand = buildActiveOfflineCommand(activeCollectConfig, offlineCollectConfig, ppgCollectConfig);
        LogUtils.info(TAG, "startActiveAndOfflineCustomData collect command:" + uniteCommand.generateUniteCommand());
        SendTask sendTask = new SendTask(uniteCommand.generateUniteCommand().toUpperCase(Locale.US), new ResponseCallback<byte[]>() {
            @Override
            public void onResponse(int code, byte[] bytes) {
                callback.onResponse(code, null);
                if (code == 100000) {
                    scheduleRealtimeCommand(activeCollectConfig.getRealtimeMesureTimeOut());
                }

            }
        });
        enqueueTask(sendTask);
    }

    /**
     * The caller's callback gets the raw reply bytes directly, unlike the start methods, which
     * drop them.
     */
    public void stopCollect(ResponseCallback<byte[]> callback) {
        SceneUniteCommand uniteCommand = new SceneUniteCommand();
        SendTask sendTask = new SendTask(uniteCommand.generateStopCommand().toUpperCase(Locale.US), callback);
        enqueueTask(sendTask);
    }

    public void stopContinuousCollect(ResponseCallback<byte[]> callback) {
        // Cleared before the reset command is queued. The next pending keep-alive message
        // therefore sends once more and then ends the loop instead of re-posting.
        this.realtimeActive = false;
        SendTask sendTask = new SendTask(new UniteCommandBuilder().buildResetCommand().toUpperCase(Locale.US), callback);
        enqueueTask(sendTask);
    }
    public void setCollectMode(final int type, final ResponseCallback<byte[]> callback){
        SendTask sendTask = new SendTask(new UniteCommandBuilder().buildModeCommand(type).toUpperCase(Locale.US), callback);
        enqueueTask(sendTask);
    }
    public void queryCollectTaskStatus(final ResponseCallback<CollectTaskStatus> callback) {
        // The reply bytes are unpacked into a CollectTaskStatus before the caller sees them.
        SendTask sendTask = new SendTask(new UniteCommandBuilder().buildStatusCommand().toUpperCase(Locale.US), wrapStatusCallback(callback));
        enqueueTask(sendTask);
    }

    /**
     * Runs on the raw-data handler thread. What values 0 to 2 carry packet bytes in obj, while 3
     * (keep-alive) and 9 (queue timeout) carry none.
     */
    private class DataHandler extends Handler {
        public DataHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast runs for every message; for 3 and 9 obj is null and bytes goes unused.
            byte[] bytes = (byte[]) msg.obj;
            switch (msg.what) {
                case 0: {
                    // Parser failures are logged and swallowed so one bad packet does not stop the
                    // handler thread from handling later messages.
                    try {
                        processEcgData(bytes);
                    } catch (Exception ex) {
                        LogUtils.error(TAG, "ecgCallback:" + ex.getMessage());
                    }
                    break;
                }
                case 1: {
                    try {
                        processCollectData(bytes);
                    } catch (Exception ex) {
                        LogUtils.error(TAG, "processFeatureData:" + ex.getMessage());
                    }
                    break;
                }
                case 2:{
                    try {
                        processFeatureData(bytes);
                    } catch (Exception ex) {
                        LogUtils.error(TAG, "processFeatureData:" + ex.getMessage());
                    }
                    break;
                }
                case 3: {
                    // 开启实时数据保持
                    LogUtils.info(TAG, "start send realtime command ");
                    // Sent straight to MaintenanceService, bypassing taskQueue, so it neither
                    // waits for queued commands nor holds them up.
                    MaintenanceService.getInstance().sendDeviceDataCommand(realtimeKeepAliveCommand, new ResponseCallback<byte[]>() {
                        @Override
                        public void onResponse(int code, byte[] bytes) {
                            LogUtils.info(TAG, "send realtime command resp:" + code);
                        }
                    });
                    // The check comes after the send, so the run at or past the deadline still
                    // sends once before the loop stops.
                    if (realtimeActive && System.currentTimeMillis() < realtimeDeadline) {
                        handler.sendEmptyMessageDelayed(3, 120000);
                        LogUtils.info(TAG, " send realtime command Delayed");
                    } else {
                        realtimeActive = false;
                        realtimeDeadline = 0L;
                        LogUtils.info(TAG, " remove realtime command ");
                        // Drops any other pending keep-alive, such as one posted by a second
                        // schedule call while this loop was running.
                        if (handler.hasMessages(3)) {
                            handler.removeMessages(3);
                        }

                    }
                    break;
                }
                case 9:{
                    // 清理超时任务: the head task leaves the queue and its caller hears 10003
                    handler.removeMessages(9);
                    try{
                        SendTask timedOut;
                        synchronized (lock) {
                            // The head is read before sendNextTask polls it, so the timed-out
                            // task's caller can still be told.
                            timedOut = taskQueue.peek();
                        }
                        // The next task is sent before the old caller hears 10003, so a caller
                        // that enqueues again from that callback lands behind it.
                        sendNextTask();
                        if (timedOut != null && timedOut.callback != null) {
                            timedOut.callback.onResponse(10003, null);
                        }
                    } catch (Exception ex){
                        LogUtils.error(TAG, "processFeatureData:" + ex.getMessage());
                    }
                    break;
                }
            }

        }
    }

    /**
     * ECG blocks go only to the ECG data and raw callbacks; the other typed callbacks never see
     * them.
     */
    private void processEcgData(byte[] bytes) {
        if (null != ecgDataCallback) {
            ResponseCallback<EcgData> responseCallback = ecgDataCallback;
            responseCallback.onResponse(100000, EcgDataParser.parse(bytes));
        }
        if (null != rawDataCallback) {
            ResponseCallback<byte[]> responseCallback = rawDataCallback;
            responseCallback.onResponse(100000, bytes);
        }

    }

    private void processCollectData(byte[] bytes) {
        // An 8-byte packet whose third byte is 0x7f is an error report. The int read from offset 4
        // goes to every typed callback with null data, and the return skips the raw callback.
        if ((bytes != null) && (bytes.length == 8) && (bytes[2] == 0x7f)) {
            int code = ParaserUtil.byteArrayToInt4(4, bytes, false);

            dispatchErrorCode(code);
            return;
        } else if ((bytes != null) && (bytes.length > 12) && (bytes.length < 360)) {
            FeatureData featureData = FeatureDataParser.parseFeatureData(bytes);
            if (null != hrCallback && null != featureData.getHrData()) {
                hrCallback.onResponse(100000, featureData.getHrData());
            }

            if (null != rriCallback && null != featureData.getRealTimeRriData()) {
                rriCallback.onResponse(100000, featureData.getRealTimeRriData());
            }
            if (null != spo2Callback && null != featureData.getSpo2RawData()) {
                spo2Callback.onResponse(100000, featureData.getSpo2RawData());
            }
            if (null != ecgInfoCallback && null != featureData.getEcgInfo()) {
                ecgInfoCallback.onResponse(100000, featureData.getEcgInfo());
            }
            // featureCallback gets the whole parse result even when every part of it is null.
            if (null != featureCallback) {
                featureCallback.onResponse(100000, featureData);
            }
        }
        if (null != rawDataCallback) {
            rawDataCallback.onResponse(100000, bytes);
        }
    }

    /**
     * Unlike processCollectData, there is no length window: any non-error packet is parsed with
     * sensor data included, and only this path feeds sensorCallback.
     */
    private void processFeatureData(byte[] bytes) {
        if((bytes == null)){
            return;
        }
        if ((bytes.length == 8) && (bytes[2] == 0x7f)) {
            int code = ParaserUtil.byteArrayToInt4(4, bytes, false);
            dispatchErrorCode(code);
            return;
        } else {
            FeatureData featureData = FeatureDataParser.parseFeatureDataWithSensor(bytes);
            if (null != hrCallback && null != featureData.getHrData()) {
                hrCallback.onResponse(100000, featureData.getHrData());
            }
            if (null != rriCallback && null != featureData.getRealTimeRriData()) {
                rriCallback.onResponse(100000, featureData.getRealTimeRriData());
            }
            if (null != spo2Callback && null != featureData.getSpo2RawData()) {
                spo2Callback.onResponse(100000, featureData.getSpo2RawData());
            }
            if (null != ecgInfoCallback && null != featureData.getEcgInfo()) {
                ecgInfoCallback.onResponse(100000, featureData.getEcgInfo());
            }
            if (null != sensorCallback && null != featureData.getSensorData()) {
                sensorCallback.onResponse(100000, featureData.getSensorData());
            }
            if (null != featureCallback) {
                featureCallback.onResponse(100000, featureData);
            }
        }

        if (null != rawDataCallback) {
            rawDataCallback.onResponse(100000, bytes);
        }
    }

    /**
     * The raw-data callback is not told about error codes; only the typed callbacks are, each with
     * null data.
     */
    private void dispatchErrorCode(int code) {
        if (null != hrCallback) {
            hrCallback.onResponse(code, null);
        }
        if (null != rriCallback) {
            rriCallback.onResponse(code, null);
        }
        if (null != spo2Callback) {
            spo2Callback.onResponse(code, null);
        }
        if (null != ecgInfoCallback) {
            ecgInfoCallback.onResponse(code, null);
        }
        if (null != sensorCallback) {
            sensorCallback.onResponse(code, null);
        }
        if (null != featureCallback) {
            featureCallback.onResponse(code, null);
        }
    }

    private SceneUniteCommand buildEcgSceneCommand(final SensorProEcgSceneConfigure ecgConfig) {
        return new SceneUniteCommand().setScene(ecgConfig.getScene());
    }

    private UniteCommandBuilder buildUniteCommand(final SensorProUniteCollectTypeConfigure collectConfig,
                                                  final SensorProUnitePPGConfigure ppgCollectConfig) {
        // Every collection flag and the period configs are copied from collectConfig; the
        // real-time measurement timeout also serves as the window time.
        UniteCommandBuilder uniteCommand = new UniteCommandBuilder().
                setAccEnabled(collectConfig.isCollectAcc()).
                setPpgEnabled(collectConfig.isCollectPpg()).
                setGyroEnabled(collectConfig.isCollectGyro()).
                setEcgEnabled(collectConfig.isCollectEcg()).
                setLightEnabled(collectConfig.isCollectLightParam()).
                setHrEnabled(collectConfig.isCollectHr()).
                setSpo2Enabled(collectConfig.isCollectSpo2()).
                setWearEnabled(collectConfig.isCollectWear()).
                setRriInterval(collectConfig.isCollectRRI(), collectConfig.getRriInterval()).
                setTemperatureEnabled(collectConfig.isCollectTemperature()).
                setStorageFile(collectConfig.isStorageFile()).
                setWindowTime(collectConfig.getRealtimeMesureTimeOut()).
                setLongFormat(collectConfig.isCheckWearCollect()).
                setPeriodConfigs(collectConfig.getPpgPeriodConfig(), collectConfig.getAccPeriodConfig(),
                        collectConfig.getGyroPeriodConfig());
        // PPG settings are optional; without them the builder keeps its own sample rate, period
        // and threshold.
        if (null != ppgCollectConfig) {
            uniteCommand.setSampleRate(ppgCollectConfig.getCollectLight().getValue()).
                    setPeriod(ppgCollectConfig.getCollectFrequency().getValue()).
                    setThreshold(ppgCollectConfig.getCollectChanel().getValue());
        }
        return uniteCommand;
    }

    private CollectUniteCommandBuilder buildActiveOfflineCommand(SensorProUniteCollectTypeConfigure activeConfig, SensorProUniteCollectTypeConfigure offlineConfig, SensorProUnitePPGConfigure ppgCollectConfig) {
        // The builder reads both configs itself; only the optional PPG settings are applied
        // separately here.
        CollectUniteCommandBuilder uniteCommand = new CollectUniteCommandBuilder().
                fromCollectConfigs(activeConfig, offlineConfig);
        if (null != ppgCollectConfig) {
            uniteCommand.applyPpgConfigure(ppgCollectConfig);
        }
        return uniteCommand;
    }

    /**
     * Pairs a command string with the callback that receives its reply. Object identity, not
     * content, decides whether a reply belongs to the head task, so two equal commands stay
     * distinct.
     */
    private class SendTask {

        private String command;

        private ResponseCallback<byte[]> callback;

        SendTask(String command, ResponseCallback callback) {
            this.command = command;
            this.callback = callback;
        }
    }

    private ResponseCallback<byte[]> wrapStatusCallback(ResponseCallback<CollectTaskStatus> callback) {
        return new ResponseCallback<byte[]>() {
            @Override
            public void onResponse(int code, byte[] response) {
                // A null reply, as on a timeout with 10003, passes through as a null status
                // instead of being unpacked.
                if (null == response) {
                    callback.onResponse(code, null);
                } else {
                    callback.onResponse(code, CommandUnpacker.getInstance().unpackCollectTaskStatus(response));
                }
            }
        };
    }

    private void enqueueTask(SendTask sendTask) {
        LogUtils.info(TAG, "add sendtask:" + sendTask.command);
        // A task stays at the head while it waits for its answer; only a task that finds the
        // queue empty is sent at once.
        boolean idle;
        synchronized (lock) {
            taskQueue.add(sendTask);
            // A size of 1 after adding means nothing was in flight. For example, with one task
            // already waiting, a second task only queues and is later sent by sendNextTask.
            idle = taskQueue.size() == 1;
        }
        if (idle) {
            dispatchTask(sendTask);
        }
    }

    /**
     * The head task is answered or timed out: it leaves the queue and the next one is sent.
     */
    private void sendNextTask() {
        SendTask task;
        synchronized (lock) {
            // Removes the finished head; peek then takes the next task without removing it, since
            // a task stays at the head while in flight.
            taskQueue.poll();
            task = taskQueue.peek();
        }
        if (task != null) {
            dispatchTask(task);
        }
    }

    private void ensureHandler() {
        if (null == handler) {
            // The handler is built once on ThreadManager's raw-data thread, so packet parsing,
            // keep-alives and timeouts all run there in the order they were posted.
            HandlerThread handlerThread = ThreadManager.getInstance().getRawDataHandlerThread();
            handler = new DataHandler(handlerThread.getLooper());
        }
    }

    private void dispatchTask(SendTask task) {
        ensureHandler();
        // The timeout is 15000 ms per task, posted before sending so that even an immediate reply
        // finds a timer to cancel.
        handler.sendEmptyMessageDelayed(9,1000 * 15);
        deviceCommandManager.sendDeviceDataCommand(task.command,new ResponseCallback<byte[]>() {
            @Override
            public void onResponse(int code, byte[] response) {
                LogUtils.info(TAG, "rec sendtask:" + task.command);
                // A late reply to a task that already timed out changes nothing.
                synchronized (lock) {
                    // Replies are matched by identity to the head. A reply arriving after its task
                    // timed out and was polled is ignored, so it neither fires the callback a
                    // second time nor advances the queue.
                    if (taskQueue.peek() != task) {
                        return;
                    }
                }
                if (task.callback != null) {
                    // User callback errors are caught so the queue still advances past this task.
                    try {
                        task.callback.onResponse(code, response);
                    } catch (Exception e) {
                        LogUtils.error(TAG, "rec sendtask:" + e.getMessage());
                    }

                }
                // The timeout is cancelled before advancing; otherwise it would later evict the
                // next task as well.
                handler.removeMessages(9);
                sendNextTask();

            }
        });
    }


}
