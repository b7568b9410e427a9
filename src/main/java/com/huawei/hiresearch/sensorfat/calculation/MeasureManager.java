/*
 * Runs body-composition measurements on a scale and turns the replies into detail results for the
 * caller. A measurement call stores the user profile and the caller's callback, sets a busy flag,
 * queues a 90-second timeout on a handler bound to the shared send thread, and sends a device
 * command. The matching DataCallback then clears the flag and timeout, checks the reply length,
 * parses it and hands it to BodyCompositionService. Timeouts end a measurement with code 1 and a
 * null result, and disconnects end it with code 3. The busy flags and continueMeasure are public
 * because CallbackManager reads and sets them to restart a measurement.
 */
package com.huawei.hiresearch.sensorfat.calculation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiresearch.sensorfat.devicemgr.FatDeviceMgr;
import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleConnectManager;
import com.huawei.hiresearch.sensorfat.devicemgr.callback.DataCallback;
import com.huawei.hiresearch.sensorfat.devicemgr.extended.DeviceModel3002;
import com.huawei.hiresearch.sensorfat.devicemgr.command.scale.measure.MultiMeasureCommand;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.HexUtils;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.ScaleDataParser;
import com.huawei.hiresearch.sensorfat.callback.ResultCallback2;
import com.huawei.hiresearch.sensorfat.legacy.crypto.CallbackManager;
import com.huawei.hiresearch.sensorfat.legacy.service.FatDeviceOldService;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDoubleDetailData;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionMultiDetailData;
import com.huawei.hiresearch.sensorfat.model.scale.FatDeviceUserInfo;
import com.huawei.hiresearch.sensorfat.model.scale.FatMaintainImpedance;
import com.huawei.hiresearch.sensorfat.model.scale.FatMaintainPhaseImpedance;
import com.huawei.hiresearch.sensorfat.model.scale.FatMeasureData;
import com.huawei.hiresearch.sensorfat.model.scale.UserProfileInfo;
import com.huawei.hiresearch.sensorfat.model.constants.DeviceItemTypes;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceStateCallback;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

public class MeasureManager {
    /**
     * Only getInstance assigns this, and nothing clears it, so the listeners registered in the
     * constructor stay attached for the life of the process.
     */
    private static MeasureManager instance;

    private FatDeviceOldService oldService = null;
    private MultiMeasureCommand multiCommand = null;

    private FatDeviceMgr deviceManager = null;
    private DeviceModel3002 realtimeCommand = null;

    private UserProfileInfo userProfile;
    /**
     * Set by measureMulti and measureMultiDouble. A reply, a timeout or a disconnect clears it.
     * While it is true, another multi call is ignored unless continueMeasure is set.
     */
    public boolean multiMeasuring = false;
    /**
     * Set by measureRealtime. A reply, a timeout, the legacy result or a disconnect clears it.
     * While it is true, another realtime call is ignored unless continueMeasure is set.
     */
    public boolean realtimeMeasuring = false;
    /**
     * When true, the measure methods skip the busy check and the initial timeout. Only the legacy
     * result callback in measureRealtime resets it to false.
     */
    public boolean continueMeasure = false;
    /**
     * Runs on the looper of ThreadManager's send thread. Message 1 is the multi timeout, 2 is the
     * realtime timeout, and 3 resends the realtime command.
     */
    private MeasureHandler handler;
    /**
     * Only the latest callback of each kind is kept, and each new measurement call replaces the
     * previous one.
     */
    private SensorProCallback<BodyCompositionDetailData> detailCallback;
    private SensorProCallback<BodyCompositionMultiDetailData> multiCallback;
    private SensorProCallback<BodyCompositionDoubleDetailData> doubleCallback;

    private FatDeviceUserInfo deviceUserInfo = null;
    private boolean userInfoBound = false;

    private SensorProDeviceStateCallback connectStateListener = new SensorProDeviceStateCallback() {
        @Override
        public void onResponse(int code, SensorProDeviceInfo deviceInfo) {
            // A reported connect state of 3 is handled as a disconnect: pending measurements fail
            // with code 3 and the cached user binding is dropped.
            if(deviceInfo!=null && deviceInfo.getDeviceConnectState() == 3) {
                handleDisconnect();
                // 断开连接后清理缓存
                deviceUserInfo = null;
                userInfoBound = false;
            }
        }
    };

    private DataCallback realtimeListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            // The timeout is removed before the busy check, so any realtime reply cancels a queued
            // realtime timeout, even one that arrives while idle.
            handler.removeMessages(2);
            if(!realtimeMeasuring) {
                return;
            }

            // Cleared before validation, so one reply ends exactly one request and later replies
            // are dropped by the check above.
            realtimeMeasuring = false;

            // A null reply, or one of 24 bytes or fewer, fails with code 1. For example, a 20-byte
            // frame is never parsed.
            if (detailCallback == null || data == null || data.length <= 24) {
                if(detailCallback != null) {
                    LogUtils.info("MeasureService", "[Scale]: measureRealtimeData() : report data is null !");
                    detailCallback.onResponse(1, null);
                }
                return;
            }
            LogUtils.info("MeasureService", "[Scale]: measureRealtimeData() :" + HexUtils.bytesToHex(data));

            // Parsed from offset 0. The composition uses the profile stored by the last
            // measureRealtime call.
            FatMeasureData fatMeasureData = ScaleDataParser.parseFatMeasure(data, 0);
            if (detailCallback != null) {
                BodyCompositionService.getInstance().calculateSingleComposition(userProfile, fatMeasureData, detailCallback);
            }
        }
    };

    private DataCallback multiListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            // Replies arriving after a timeout, a disconnect or an earlier reply are ignored.
            if(!multiMeasuring) {
                return;
            }

            multiMeasuring = false;
            handler.removeMessages(1);

            // In double-phase mode the frame needs at least 36 bytes, is parsed as phase impedance
            // and goes only to doubleCallback. The multi path below is then skipped.
            if (FatBleConnectManager.getInstance().getConnectMode() == DeviceItemTypes.FAT_SCALE_HAG_DOUBLE_PHASE) {
                // 双频应答
                if (data == null || data.length < 36||doubleCallback == null) {
                    LogUtils.info("MeasureService", "[Scale]: exception receive multi data:" + HexUtils.bytesToHex(data));
                    if(doubleCallback != null) {
                        doubleCallback.onResponse(1, null);
                    }
                    return;
                }

                FatMaintainPhaseImpedance phaseImpedance = ScaleDataParser.parsePhaseImpedance(data, 0);
                if(doubleCallback != null) {
                    BodyCompositionService.getInstance().calculatePhaseComposition(userProfile, phaseImpedance, new ResultCallback2<BodyCompositionDoubleDetailData>() {
                        @Override
                        public void onResult(int code, BodyCompositionDoubleDetailData bodyCompositionDoubleDetailData) {
                            doubleCallback.onResponse(code, bodyCompositionDoubleDetailData);
                        }
                    });
                }
                return;
            }

            // All other modes need at least 76 bytes. For example, a 40-byte frame reports code 1
            // to multiCallback.
            if (data == null || data.length < 76 || multiCallback == null) {
                if(multiCallback != null) {
                    multiCallback.onResponse(1, null);
                }
                return;
            }

            LogUtils.info("MeasureService", "[Scale]: normal receive multi data:" + HexUtils.bytesToHex(data));

            FatMaintainImpedance impedance = ScaleDataParser.parseMultiImpedance(data, 0);
            int mode = FatBleConnectManager.getInstance().getConnectMode();

            // FAT_SCALE_HAG_MULTI and FAT_SCALE_HAG_DOUBLE use the double-frequency calculation,
            // and every other mode uses the multi-composition calculation. Both report to
            // multiCallback.
            if(mode == DeviceItemTypes.FAT_SCALE_HAG_MULTI||mode==DeviceItemTypes.FAT_SCALE_HAG_DOUBLE) {
                    if(multiCallback != null) {
                        BodyCompositionService.getInstance().calculateDoubleFrequencyComposition(userProfile, impedance, new ResultCallback2<BodyCompositionMultiDetailData>() {
                            @Override
                            public void onResult(int code, BodyCompositionMultiDetailData bodyCompositionMultiDetailData) {
                                multiCallback.onResponse(code, bodyCompositionMultiDetailData);
                            }
                        });
                    }
            } else {
                    if(multiCallback != null) {
                        BodyCompositionService.getInstance().calculateMultiComposition(userProfile, impedance, new ResultCallback2<BodyCompositionMultiDetailData>() {
                            @Override
                            public void onResult(int code, BodyCompositionMultiDetailData bodyCompositionMultiDetailData) {
                                multiCallback.onResponse(code, bodyCompositionMultiDetailData);
                            }
                        });
                    }
            }
        }
    };

    /**
     * The handler is created before realtimeListener is added, because that listener calls handler
     * on every reply.
     */
    private MeasureManager() {
        oldService = FatDeviceOldService.getInstance();
        multiCommand = MultiMeasureCommand.getInstance();

        deviceManager = FatDeviceMgr.getInstance();
        realtimeCommand = DeviceModel3002.getInstance();

        if(handler == null) {
            handler = new MeasureHandler(ThreadManager.getInstance().getSendHandlerThread().getLooper());
        }
        FatDeviceMgr.getInstance().registerStateCallback("MeasureService", connectStateListener);
        realtimeCommand.addListener(realtimeListener);
    }

    /**
     * Creates the manager on first use, so the constructor's state callback and realtime listener
     * are registered once.
     */
    public static MeasureManager getInstance() {
        if(instance == null) {
            synchronized (MeasureManager.class) {
                instance = new MeasureManager();
            }
        }
        return instance;
    }

    private class MeasureHandler extends Handler {

        public MeasureHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each timeout case removes any other queued copies of its own message, so a timeout
            // reports at most once per measurement even when two were queued.
            switch (msg.what) {
                case 1:
                    // 超时后清空标志位
                    LogUtils.info("MeasureService", "[Scale]: measureRealtimeData() : cancel measure!");
                    handler.removeMessages(1);
                    if(multiMeasuring) {
                        LogUtils.info("MeasureService", "[Scale]: measureRealtimeData() : measureMultiData over time !");
                        multiMeasuring = false;
                        // The failure goes to doubleCallback only in double-phase mode with that
                        // callback set. Otherwise it goes to multiCallback, if set.
                        if (FatBleConnectManager.getInstance().getConnectMode() == DeviceItemTypes.FAT_SCALE_HAG_DOUBLE_PHASE
                                && doubleCallback != null) {
                            doubleCallback.onResponse(1, null);
                        } else if (multiCallback != null) {
                            multiCallback.onResponse(1, null);
                        }
                    }
                    break;
                case 2:
                    LogUtils.info("MeasureService", "[Scale]: measureRealtimeData() : cancel measure!");
                    handler.removeMessages(2);
                    if(detailCallback != null && realtimeMeasuring) {
                        LogUtils.info("MeasureService", "[Scale]: measureRealtimeData() : measureRealtimeData over time !");
                        realtimeMeasuring = false;
                        detailCallback.onResponse(1, null);
                    }
                    break;
                case 3:
                    // Resends the realtime command from the send thread.
                    deviceManager.sendDeviceCommand(realtimeCommand);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ends both kinds of measurement with code 3 instead of the timeout's code 1. Each timeout is
     * removed before its report, so it cannot fire a second failure afterward.
     */
    private void handleDisconnect() {
        LogUtils.info("MeasureService", "[Scale]: measureRealtimeData() : scale disconnect, handle event!");
        handler.removeMessages(1);
        if(multiMeasuring) {
            LogUtils.info("MeasureService", "[Scale]: measureRealtimeData() : measureMultiData scale disconnect !");
            multiMeasuring = false;
            if (FatBleConnectManager.getInstance().getConnectMode() == DeviceItemTypes.FAT_SCALE_HAG_DOUBLE_PHASE
                    && doubleCallback != null) {
                doubleCallback.onResponse(3, null);
            } else if (multiCallback != null) {
                multiCallback.onResponse(3, null);
            }
        }
        handler.removeMessages(2);
        if(detailCallback != null && realtimeMeasuring) {
            LogUtils.info("MeasureService", "[Scale]: measureRealtimeData() : measureRealtimeData scale disconnect !");
            realtimeMeasuring = false;
            detailCallback.onResponse(3, null);
        }
    }

    public void measureRealtime(UserProfileInfo userProfile, SensorProCallback<BodyCompositionDetailData> callback) {
        // A null profile or callback fails at once with code 1. When the callback itself is null,
        // nothing is reported.
        if(userProfile == null || callback == null) {
            if(callback != null) {
                callback.onResponse(1, null);
            }
            return;
        }
        // A realtime measurement already in progress is left running, and the new callback is
        // dropped unless continueMeasure allows a restart.
        if(!continueMeasure && realtimeMeasuring) {
            return;
        }

        this.userProfile = userProfile;
        this.detailCallback = callback;

        // A restart under continueMeasure keeps the existing timeout instead of queueing another
        // one.
        if(!continueMeasure) {
            handler.sendEmptyMessageDelayed(2, 90000);
        }
        realtimeMeasuring = true;
        // Normal, HERM and MINI modes reset the timeout to a full 90 seconds and send the realtime
        // command. The two EBELTER_OLD modes go through the old service. Any other mode sends
        // nothing, so only a queued timeout ends it.
        switch (FatBleConnectManager.getInstance().getConnectMode()) {
            case DeviceItemTypes.FAT_SCALE_HAG_NORMAL:
            case DeviceItemTypes.FAT_SCALE_HERM:
            case DeviceItemTypes.FAT_SCALE_MINI:
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 90000);
                deviceManager.sendDeviceCommand(realtimeCommand);
                break;
            case DeviceItemTypes.FAT_SCALE_EBELTER_OLD:
            case DeviceItemTypes.FAT_SCALE_EBELTER_OLD_HONOR:
                oldService.measure(userProfile, new ResultCallback2<FatMeasureData>() {
                    @Override
                    public void onResult(int resultCode, FatMeasureData fatMeasureData) {
                        // The legacy reply ends the measurement itself: it removes the timeout and
                        // clears both flags. It then either computes the detail composition
                        // through BodyCompositionCalculator or reports code 1 for a null result.
                        handler.removeMessages(2);
                        realtimeMeasuring = false;
                        continueMeasure = false;
                        if(fatMeasureData != null) {
                            BodyCompositionCalculator.getInstance().queryDetailComposition(userProfile, fatMeasureData, CallbackManager.getInstance().wrapCallback(callback));
                        } else {
                            callback.onResponse(1, null);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    public void measureMulti(UserProfileInfo userProfile, SensorProCallback<BodyCompositionMultiDetailData> callback) {
        if(userProfile == null || callback == null) {
            if(callback != null) {
                callback.onResponse(1, null);
            }
            return;
        }
        if(!continueMeasure && multiMeasuring) {
            return;
        }

        this.userProfile = userProfile;

        if(!continueMeasure) {
            handler.sendEmptyMessageDelayed(1, 90000);
        }
        multiMeasuring = true;

        this.multiCallback = callback;
        // The command payload is the hex of gender, then age, then height times ten as a short,
        // concatenated in that order. For example, height 170 becomes 1700 before conversion to
        // two bytes.
        String hexGender = HexUtils.intToHexByte(userProfile.getGender());
        String hexAge = HexUtils.intToHexByte(userProfile.getAge());
        String hexHeight = HexUtils.bytesToHex(HexUtils.shortToBytes((short)(userProfile.getHeight() * 10), true));
        multiCommand.setHexData(hexGender + hexAge + hexHeight);
        // The listener is added on every call. A reply is routed by the multiMeasuring flag and
        // the connect mode, not by which method sent the command.
        multiCommand.addListener(multiListener);
        // Queued in addition to the one above whenever continueMeasure is false. When the first
        // timeout fires, handler case 1 removes this second copy.
        handler.sendEmptyMessageDelayed(1, 90000);
        deviceManager.sendDeviceCommand(multiCommand);
    }

    /**
     * Follows the same sequence as measureMulti but stores doubleCallback, which multiListener
     * uses only in double-phase mode.
     */
    public void measureMultiDouble(UserProfileInfo userProfile, SensorProCallback<BodyCompositionDoubleDetailData> callback) {
        if(userProfile == null || callback == null) {
            if(callback != null) {
                callback.onResponse(1, null);
            }
            return;
        }
        if(!continueMeasure && multiMeasuring) {
            return;
        }

        this.userProfile = userProfile;

        if(!continueMeasure) {
            handler.sendEmptyMessageDelayed(1, 90000);
        }
        multiMeasuring = true;

        this.doubleCallback = callback;
        String hexGender = HexUtils.intToHexByte(userProfile.getGender());
        String hexAge = HexUtils.intToHexByte(userProfile.getAge());
        String hexHeight = HexUtils.bytesToHex(HexUtils.shortToBytes((short)(userProfile.getHeight() * 10), true));
        multiCommand.setHexData(hexGender + hexAge + hexHeight);
        multiCommand.addListener(multiListener);
        handler.sendEmptyMessageDelayed(1, 90000);
        deviceManager.sendDeviceCommand(multiCommand);
    }

    /**
     * Posts both timeout messages at once. Each reports code 1 only for a measurement still in
     * progress, so calling this while idle reports nothing.
     */
    public void cancelMeasure() {
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessage(2);
    }

    /**
     * Returns the profile from the latest measurement call. CallbackManager reuses it, together
     * with getDetailCallback, to restart or start a realtime measurement after bonding.
     */
    public UserProfileInfo getUserProfile() {
        return userProfile;
    }

    public SensorProCallback<BodyCompositionDetailData> getDetailCallback() {
        return detailCallback;
    }
}
