/*
 * Runs the body-fat scale's BLE handshake and the setup after it, using only static state and one
 * Handler. For modes other than 104 and 106 it asks for the scale's challenge with DeviceModel1002
 * and derives a local random, tokenA and the expected tokenB in authCallback. It then sends random
 * plus tokenA with DeviceModel1001, checks the reply against tokenB, and sends the encrypted work
 * key with DeviceModel1004. Each step is a delayed message paired with a 5 s overtime message that
 * disconnects, and the step's reply callback cancels it. init must run before startAuthentic,
 * because every path posts to the handler that init creates.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hiresearch.sensorfat.callback.ResultCallback2;
import com.huawei.hiresearch.sensorfat.legacy.service.FatDeviceOldService;
import com.huawei.hiresearch.sensorfat.service.FatDeviceBondService;
import com.huawei.hiresearch.sensorfat.service.FatDeviceInfoService;
import com.huawei.hiresearch.sensorfat.service.FatDeviceUserService;
import com.huawei.hiresearch.sensorfat.devicemgr.callback.DataCallback;
import com.huawei.hiresearch.sensorfat.devicemgr.characteristic.OldCharacteristicReadService;
import com.huawei.hiresearch.sensorfat.devicemgr.extended.DeviceModel3002;
import com.huawei.hiresearch.sensorfat.devicemgr.singletons.DeviceModel1001;
import com.huawei.hiresearch.sensorfat.devicemgr.singletons.DeviceModel1002;
import com.huawei.hiresearch.sensorfat.devicemgr.singletons.DeviceModel1004;
import com.huawei.hiresearch.sensorfat.devicemgr.gatt.notify.state.DeviceModel2001;
import com.huawei.hiresearch.sensorfat.devicemgr.gatt.notify.state.DeviceModel2007;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.ByteReader;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.HexUtils;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.ScaleDataParser;
import com.huawei.hiresearch.sensorfat.model.scale.DeviceVersion;
import com.huawei.hiresearch.sensorfat.model.scale.FatDeviceTime;
import com.huawei.hiresearch.sensorfat.provider.ScaleBaseProvider;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.Calendar;

/**
 * device auth manager
 *
 */
public class FatBleAuthenticManager {
    private static final String TAG = "FatBLEAuthenticManager";

    /**
     * Result codes passed to ResultCallback2; the time-sync caller treats any code other than
     * RESULT_SUCCESS as a failure.
     */
    private static final int RESULT_SUCCESS = 0;

    private static final int RESULT_FAILURE = 1;

    /**
     * In syncTime's old-protocol results, BIND_SUCCESS is paired with a success code and
     * SYNC_ERROR with a failure code, giving (0, 0) and (1, 1).
     */
    private static final int BIND_SUCCESS = 0;

    private static final int SYNC_ERROR = 1;

    /**
     * Upper bound for retryCount; the heartbeat logs a miss only while the count is below it, so
     * there are at most ten such logs before a reset.
     */
    private static final int RETRY_MAX = 10;

    /**
     * Connect modes as returned by FatBleConnectManager.getConnectMode. Modes 104 and 106 take the
     * old path with no crypto steps, and modes 101, 105 and 107 clear the health flag and bind
     * through setHuid.
     */
    private static final int HUAWEI_BASIC_PROTOCOL_TYPE = 100;

    private static final int HUAWEI_NEW_PROTOCOL_TYPE = 101;

    private static final int HUAWEI_OLD_PROTOCOL_TYPE = 104;

    private static final int HUAWEI_CODE_PROTOCOL_TYPE = 105;

    private static final int HUAWEI_OLD_PROTOCOL_REAPER_TYPE = 106;

    private static final int HUAWEI_TOKEN_PROTOCOL_TYPE = 107;

    /**
     * Connect states written to and read from FatBleConnectManager; authentication may only start
     * while the state is 1 or 2.
     */
    private static final int STATE_CONNECTING_SERVICES = 1;

    private static final int STATE_CONNECTED = 2;

    private static final int STATE_CONNECT_ERROR = 4;

    /**
     * Message.what codes for AuthHandler; each handshake step code has an overtime partner that
     * disconnects unless the step's reply removes it first.
     */
    private static final int MSG_START_AUTH = 0;

    private static final int MSG_START_AUTH_OVERTIME = 5;

    private static final int MSG_START_LEGALITY_CHECK = 1;

    private static final int MSG_START_LEGALITY_CHECK_OVERTIME = 6;

    private static final int MSG_START_WORKER_DISPATCHER = 2;

    private static final int MSG_START_WORKER_DISPATCHER_OVERTIME = 7;

    private static final int MSG_SEND_BOND_COMMAND = 3;

    private static final int MSG_SYNC_TIME = 4;

    private static final int MSG_HEART_BEAT = 8;

    private static final int MSG_SET_AUTH_SUCCESS_STATE = 9;

    private static final int MSG_QUERY_OLD_DEVICE_VERSION = 10;

    private static final int MSG_UNREGISTER_CONNECTOR_PROTOCOL = 11;

    /**
     * Delays in milliseconds: steps go out after 1 s, replies must come within 5 s, and the
     * old-protocol guard fires after 30 s.
     */
    private static final int TIME_DELAY_1000MS = 1000;

    private static final int TIME_DELAY_5000MS = 5000;

    private static final int TIME_DELAY_30000MS = 30000;

    /**
     * Replaced on each init; used for every outgoing command and for the heartbeat's busy check.
     */
    private static BleCommandSender commandSender;

    // 健康蓝牙秤鉴权标识
    private static boolean isHealthMeasure = false;

    // 是否正在握手认证 true-正在认证 false-非认证状态
    private static boolean authenticating = false;

    // BLE Device
    private static BluetoothDevice bluetoothDevice;

    // 底噪Token
    private static String deviceRandom = "";

    // 接收底噪后生成的随机数
    private static String localRandom = "";

    // 接收底噪后生成的tokenA
    private static String localToken = "";

    // 接收底噪后生成的Expected
    private static String expectedToken = "";

    // Auth Helper
    private static FatBleAuth cryptoHelper = new FatBleAuth();

    // FatDeviceInfoService
    private static FatDeviceInfoService infoService;

    private static FatDeviceBondService bondService;

    private static FatDeviceUserService userService;

    /**
     * Taken from ThreadManager and used only for its looper.
     */
    private static HandlerThread handlerThread = null;

    /**
     * Created on the first init only and reused after that; all steps, timeouts and heartbeats run
     * on its looper.
     */
    private static Handler handler;

    /**
     * ble auth callback
     */
    private static DataCallback authCallback = new DataCallback() {
        @Override
        public void onData(byte[] dataBytes) {
            // The reply has arrived, so the 5 s auth deadline is removed before the payload is
            // checked; null or empty data changes nothing else.
            handler.removeMessages(MSG_START_AUTH_OVERTIME);
            if (dataBytes != null && dataBytes.length > 0) {
                // 校验响应包是否允许重新认证。
                if (ScaleDataParser.getPacketType(dataBytes) - 3 == 0) {
                    // Packet type 3 ends the handshake here: the flag is cleared and no legality
                    // check is queued.
                    LogUtils.info(TAG, "[Scale]: not need authentic, return!");
                    authenticating = false;
                    return;
                }

                // The whole reply is kept as hex, and the same raw bytes feed tokenA and tokenB,
                // which also depend on isHealthMeasure as set by updateHealthFlag.
                deviceRandom = HexUtils.bytesToHex(dataBytes);
                // 生成挑战码
                localRandom = HexUtils.bytesToHex(cryptoHelper.getRandomBytes());

                // 生成期望值
                localToken = HexUtils.bytesToHex(cryptoHelper.getTokenA(dataBytes, isHealthMeasure));
                // expectedToken is what legalityCallback must receive back, compared as hex with
                // case ignored.
                expectedToken = HexUtils.bytesToHex(cryptoHelper.getTokenB(dataBytes, isHealthMeasure));
                // Both hex strings must be non-empty to continue; otherwise the flag is cleared
                // and every queued message, the heartbeat included, is dropped.
                if (!"".equalsIgnoreCase(deviceRandom) && !"".equalsIgnoreCase(localRandom)) {
                    startLegalityCheck();
                } else {
                    LogUtils.error(TAG, "[Scale]: get randomA error!");
                    authenticating = false;
                    handler.removeCallbacksAndMessages(null);
                }
            }
        }
    };

    /**
     * Handles the scale's reply to random plus tokenA; on success the handshake flag stays set
     * until workerKeyCallback clears it.
     */
    private static DataCallback legalityCallback = new DataCallback() {
        @Override
        public void onData(byte[] dataBytes) {
            handler.removeMessages(MSG_START_LEGALITY_CHECK_OVERTIME);
            String recvToken = HexUtils.bytesToHex(dataBytes);
            if (expectedToken.equalsIgnoreCase(recvToken)) {
                LogUtils.info(TAG, "[Scale]: startLegalityCheck(): success");
                // Session keys are generated before encryptWorkKey is called to load
                // DeviceModel1004.
                cryptoHelper.generateSessionKeys(isHealthMeasure);
                DeviceModel1004.getInstance().setServiceCharacteristicId("DC");
                DeviceModel1004.getInstance().setHexData(FatBleAuth.encryptWorkKey());
                DeviceModel1004.getInstance().addListener(workerKeyCallback);
                // The work key goes out after 1 s with a 5 s deadline, in the same pattern as the
                // earlier steps.
                handler.sendEmptyMessageDelayed(MSG_START_WORKER_DISPATCHER, TIME_DELAY_1000MS);
                handler.sendEmptyMessageDelayed(MSG_START_WORKER_DISPATCHER_OVERTIME, TIME_DELAY_5000MS);
            } else {
                // A token mismatch reports the error state and clears all queued messages, the
                // heartbeat included, but does not disconnect.
                authenticating = false;
                FatBleConnectManager.getInstance().updateConnectState(STATE_CONNECT_ERROR);
                LogUtils.info(TAG, "[Scale]: startLegalityCheck(): failed, tokenB check error!");
                handler.removeCallbacksAndMessages(null);
            }
        }
    };

    /**
     * Handles the reply to the work key; a first byte of 0 means the key was accepted.
     */
    private static DataCallback workerKeyCallback = new DataCallback() {
        @Override
        public void onData(byte[] dataBytes) {
            handler.removeMessages(MSG_START_WORKER_DISPATCHER_OVERTIME);
            // The handshake flag is cleared on both outcomes, so a later sendAuthenticCommand can
            // start again.
            authenticating = false;
            if (dataBytes[0] == 0) {
                // On success the heartbeat miss count is reset and control moves to
                // MSG_SET_AUTH_SUCCESS_STATE for binding or connect reporting.
                retryCount = 0;
                LogUtils.info(TAG, "[Scale]: WorkerKeyDispatcher success");
                handler.sendEmptyMessage(MSG_SET_AUTH_SUCCESS_STATE);
            } else {
                FatBleConnectManager.getInstance().updateConnectState(STATE_CONNECT_ERROR);
                LogUtils.info(TAG, "[Scale]: WorkerKeyDispatcher failed");
                handler.removeCallbacksAndMessages(null);
            }
        }
    };

    /**
     * Receives the result of userService.setHuid, which only modes 101, 105 and 107 call.
     */
    private static ResultCallback2<Float> bondCallback = new ResultCallback2<Float>() {
        @Override
        public void onResult(int code, Float value) {
            if (code == RESULT_SUCCESS) {
                LogUtils.info(TAG, "[Scale]: bond user success! code = " + code + "value =" + value);
                FatBleConnectManager.getInstance().updateConnectState(STATE_CONNECTED);
                // Both the bond command and the time sync are queued 1 s later, whereas the shared
                // tail in AuthHandler puts the sync at 2 s.
                handler.sendEmptyMessageDelayed(MSG_SEND_BOND_COMMAND, TIME_DELAY_1000MS);
                handler.sendEmptyMessageDelayed(MSG_SYNC_TIME, TIME_DELAY_1000MS);
            } else {
                LogUtils.error(TAG, "[Scale]: bond user failed!");
                FatBleConnectManager.getInstance().updateConnectState(STATE_CONNECT_ERROR);
            }
        }
    };

    /**
     * Heartbeat miss count; it is reset by a heartbeat that sends and by work key success.
     */
    private static int retryCount = 0;

    /**
     * Fat ble auth init, must be called first.
     *
     * @param device   BluetoothDevice
     * @param sender   BleCommandSender
     */
    public static void init(BluetoothDevice device, BleCommandSender sender) {
        // bluetoothDevice only feeds the null checks before authentication. The crypto device id
        // comes from FatBleConnectManager's device, not from the one passed here.
        bluetoothDevice = device;
        // Each init replaces the sender, so later commands go through the newest one.
        commandSender = sender;

        // Service fields are set on every init; the bond and user services come from their
        // getInstance calls.
        infoService = new FatDeviceInfoService();
        bondService = FatDeviceBondService.getInstance();
        userService = FatDeviceUserService.getInstance();

        if (handler == null) {
            handlerThread = ThreadManager.getInstance().getSensorProCommonThread();
            handler = new AuthHandler(handlerThread.getLooper());
        }

        // device id is the MAC address without colons
        cryptoHelper.setDeviceId(
                FatBleConnectManager.getInstance().getBluetoothDevice().getAddress().replace(":", ""));
        // Logs only whether the address is non-empty, never the address itself.
        LogUtils.info(TAG, "[Scale]: init mac parameter :" + !TextUtils.isEmpty(FatBleConnectManager.getInstance()
                .getBluetoothDevice()
                .getAddress()));
    }

    /**
     * auth start
     */
    public static void startAuthentic() {
        // Modes 104 and 106 skip the crypto steps: notification is enabled, the queue is cleared
        // and the success state is posted at once.
        int connectMode = FatBleConnectManager.getInstance().getConnectMode();
        if (connectMode == HUAWEI_OLD_PROTOCOL_TYPE
            || connectMode == HUAWEI_OLD_PROTOCOL_REAPER_TYPE) {
            OldCharacteristicReadService.getInstance().enableNotification();
            handler.removeCallbacksAndMessages(null);
            LogUtils.info(TAG, "[Scale]: start old scale authentic!");
            handler.sendEmptyMessage(MSG_SET_AUTH_SUCCESS_STATE);
            // A 30 s guard that reports the error state unless MSG_SET_AUTH_SUCCESS_STATE removes
            // it first, which both old-mode branches do.
            handler.sendEmptyMessageDelayed(MSG_UNREGISTER_CONNECTOR_PROTOCOL, TIME_DELAY_30000MS);
            // The heartbeat starts after 1 s and then re-posts itself every second.
            handler.sendEmptyMessageDelayed(MSG_HEART_BEAT, TIME_DELAY_1000MS);
        } else {
            // All other modes, unknown ones included, run the challenge-response handshake.
            sendAuthenticCommand();
        }
    }

    /**
     * Runs every step, timeout and heartbeat one message at a time on the looper passed in.
     */
    private static class AuthHandler extends Handler {
        public AuthHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_AUTH:
                    // Sends the challenge request; authCallback was registered on DeviceModel1002
                    // before this message was queued.
                    commandSender.sendCommand(DeviceModel1002.getInstance());
                    break;
                case MSG_START_AUTH_OVERTIME:
                    // Overtime handlers only clear the flag and disconnect; other queued messages
                    // such as the heartbeat stay in place.
                    LogUtils.error(TAG, "[Scale]: start auth overtime error!");
                    authenticating = false;
                    ScaleBaseProvider.getInstance().disconnect();
                    break;
                case MSG_START_LEGALITY_CHECK:
                    // Drops any pending work key send before the legality command goes out.
                    handler.removeMessages(MSG_START_WORKER_DISPATCHER);
                    commandSender.sendCommand(DeviceModel1001.getInstance());
                    break;
                case MSG_START_LEGALITY_CHECK_OVERTIME:
                    LogUtils.error(TAG, "[Scale]: start legality overtime error!");
                    authenticating = false;
                    ScaleBaseProvider.getInstance().disconnect();
                    break;
                case MSG_START_WORKER_DISPATCHER:
                    handler.removeMessages(MSG_START_WORKER_DISPATCHER);
                    LogUtils.info(TAG, "[Scale]: start work key dispatcher");
                    // With no encrypted key loaded nothing is sent, and the 5 s dispatcher
                    // deadline still fires and disconnects.
                    if (TextUtils.isEmpty(DeviceModel1004.getInstance().getHexData())) {
                        return;
                    }
                    commandSender.sendCommand(DeviceModel1004.getInstance());
                    break;
                case MSG_START_WORKER_DISPATCHER_OVERTIME:
                    LogUtils.error(TAG, "[Scale]: start dispatcher worker key overtime error!");
                    authenticating = false;
                    ScaleBaseProvider.getInstance().disconnect();
                    break;
                case MSG_SEND_BOND_COMMAND:
                    handler.removeMessages(MSG_SEND_BOND_COMMAND);
                    // Notification setup and registration happen before DeviceModel3002 is sent.
                    NotifyManager.init();
                    NotifyManager.registerNotify();
                    commandSender.sendCommand(DeviceModel3002.getInstance());
                    break;
                case MSG_SYNC_TIME:
                    handler.removeMessages(MSG_SYNC_TIME);
                    // The time sync result is only logged, and only on failure.
                    syncTime(new ResultCallback2<Integer>() {
                        @Override
                        public void onResult(int code, Integer value) {
                            if (code != RESULT_SUCCESS) {
                                LogUtils.error(TAG, "[Scale]: sync time error!");
                            }
                        }
                    });
                    break;
                case MSG_SET_AUTH_SUCCESS_STATE:
                    handler.removeMessages(MSG_SET_AUTH_SUCCESS_STATE);
                    // Modes 101, 105 and 107 bond through setHuid and wait for bondCallback. Modes
                    // 104 and 106 report connected, query the version and sync the time. Mode 100
                    // and unknown modes fall through to the shared tail.
                    switch (FatBleConnectManager.getInstance().getConnectMode()) {
                        case HUAWEI_BASIC_PROTOCOL_TYPE:
                            handler.removeMessages(MSG_UNREGISTER_CONNECTOR_PROTOCOL);
                            break;
                        case HUAWEI_NEW_PROTOCOL_TYPE:
                        case HUAWEI_CODE_PROTOCOL_TYPE:
                        case HUAWEI_TOKEN_PROTOCOL_TYPE:
                            userService.setHuid("HUID_1234567890000", bondCallback);
                            handler.removeMessages(MSG_UNREGISTER_CONNECTOR_PROTOCOL);
                            return;
                        case HUAWEI_OLD_PROTOCOL_TYPE:
                            LogUtils.info(TAG, "huawei old scale start request bond");
                            FatDeviceOldService.getInstance().stopMeasure();
                            FatBleConnectManager.getInstance().updateConnectState(STATE_CONNECTED);
                            handler.removeMessages(MSG_UNREGISTER_CONNECTOR_PROTOCOL);
                            handler.sendEmptyMessage(MSG_QUERY_OLD_DEVICE_VERSION);
                            return;
                        case HUAWEI_OLD_PROTOCOL_REAPER_TYPE:
                            LogUtils.info(TAG, "set old scale connect success");
                            FatBleConnectManager.getInstance().updateConnectState(STATE_CONNECTED);
                            handler.removeMessages(MSG_UNREGISTER_CONNECTOR_PROTOCOL);
                            handler.sendEmptyMessage(MSG_QUERY_OLD_DEVICE_VERSION);
                            return;
                        default:
                            break;
                    }
                    // Shared tail for mode 100 and unknown modes: connected state, then the bond
                    // command after 1 s and the time sync after 2 s.
                    FatBleConnectManager.getInstance().updateConnectState(STATE_CONNECTED);
                    handler.sendEmptyMessageDelayed(MSG_SEND_BOND_COMMAND, TIME_DELAY_1000MS);
                    handler.sendEmptyMessageDelayed(MSG_SYNC_TIME, 2 * TIME_DELAY_1000MS);
                    break;
                case MSG_QUERY_OLD_DEVICE_VERSION:
                    FatDeviceOldService.getInstance().queryVersion(new ResultCallback2<DeviceVersion>() {
                        @Override
                        public void onResult(int code, DeviceVersion value) {
                            if (value != null) {
                                FatBleConnectManager.getInstance().setVersion(value.getVersionName());
                                FatBleConnectManager.getInstance().setSn(value.getSN());
                            }
                            // Connected is reported whatever the code is. Only the version and
                            // serial number depend on a non-null reply.
                            FatBleConnectManager.getInstance().updateConnectState(STATE_CONNECTED);
                        }
                    });
                    // The time sync is queued when the version query is sent, not after its reply
                    // arrives.
                    handler.sendEmptyMessageDelayed(MSG_SYNC_TIME, TIME_DELAY_1000MS);
                    break;
                case MSG_HEART_BEAT:
                    // The message is re-posted first, so the heartbeat keeps running whichever
                    // branch follows; only removeCallbacksAndMessages stops it.
                    handler.sendEmptyMessageDelayed(MSG_HEART_BEAT, TIME_DELAY_1000MS);
                    // A beat is sent only when the sender is idle and the state is connected; old
                    // modes call resetDevice and the others send DeviceModel2007 with a 0 byte.
                    if (!commandSender.isSending() && FatBleConnectManager.getInstance().getConnectState()
                        == STATE_CONNECTED) {
                        int connectMode = FatBleConnectManager.getInstance().getConnectMode();
                        if (connectMode == HUAWEI_OLD_PROTOCOL_TYPE
                            || connectMode == HUAWEI_OLD_PROTOCOL_REAPER_TYPE) {
                            FatDeviceOldService.getInstance().resetDevice();
                        } else {
                            DeviceModel2007.getInstance().setHexData(HexUtils.intToHexByte(0));
                            commandSender.sendCommand(DeviceModel2007.getInstance());
                        }
                        retryCount = 0;
                    } else if (FatBleConnectManager.getInstance().getConnectState()
                        != STATE_CONNECTED) {
                        // Being busy while connected counts as nothing; only a state other than
                        // connected adds to retryCount, which stops at RETRY_MAX.
                        if (retryCount < RETRY_MAX) {
                            retryCount++;
                            LogUtils.error(TAG, "COMMAND_HEART_BEAT_DISPATCHER error, is sending command or disconnected!");
                        }
                    }
                    break;
                case MSG_UNREGISTER_CONNECTOR_PROTOCOL:
                    // Reached only when the 30 s guard from startAuthentic was not removed;
                    // reports the error state without disconnecting.
                    LogUtils.error(TAG, "bond user failed!");
                    FatBleConnectManager.getInstance().updateConnectState(STATE_CONNECT_ERROR);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * send auth command
     */
    private static void sendAuthenticCommand() {
        // The health flag is fixed before authCallback derives tokens from it.
        updateHealthFlag();

        // Clears every step and timeout left from an earlier attempt, then restarts the heartbeat.
        handler.removeCallbacksAndMessages(null);
        LogUtils.info(TAG, "[Scale]: start Authentic send!");
        handler.sendEmptyMessageDelayed(MSG_HEART_BEAT, TIME_DELAY_1000MS);
        // Needs the device and sender from init and a state of 1 or 2; otherwise the error state
        // is reported and the heartbeat just queued is dropped as well.
        if (bluetoothDevice == null
            || commandSender == null
            || (STATE_CONNECTING_SERVICES != FatBleConnectManager.getInstance().getConnectState()
            && STATE_CONNECTED != FatBleConnectManager.getInstance().getConnectState())) {
            LogUtils.error(TAG, "[Scale]: param error, cannot start authentic!");
            FatBleConnectManager.getInstance().updateConnectState(STATE_CONNECT_ERROR);
            handler.removeCallbacksAndMessages(null);
            return;
        }

        // This deadline is armed before the busy check, so a call made while a handshake is
        // flagged as running leaves only the heartbeat and this deadline queued.
        handler.sendEmptyMessageDelayed(MSG_START_AUTH_OVERTIME, TIME_DELAY_5000MS);

        if (authenticating) {
            return;
        }
        // 全部命令超时时间为5s
        authenticating = true;

        LogUtils.info(TAG, "[Scale]: start authentic!");
        // The reply listener is registered before the request is queued for 1 s later.
        DeviceModel1002.getInstance().setServiceCharacteristicId("DB");
        DeviceModel1002.getInstance().addListener(authCallback);
        handler.sendEmptyMessageDelayed(MSG_START_AUTH, TIME_DELAY_1000MS);
        // The deadline is now queued twice; removeMessages in authCallback removes both copies.
        handler.sendEmptyMessageDelayed(MSG_START_AUTH_OVERTIME, TIME_DELAY_5000MS);
    }

    private static void updateHealthFlag() {
        // Modes 101, 105 and 107 set the flag false; every other mode, 100, 104, 106 and unknown
        // ones included, sets it true.
        int connectMode = FatBleConnectManager.getInstance().getConnectMode();
        if (connectMode == HUAWEI_NEW_PROTOCOL_TYPE
            || connectMode == HUAWEI_CODE_PROTOCOL_TYPE
            || connectMode == HUAWEI_TOKEN_PROTOCOL_TYPE) {
            LogUtils.info(TAG, "[Scale]: not health authentic,set isHealthMeasure false ");
            isHealthMeasure = false;
        } else {
            isHealthMeasure = true;
        }
    }

    /**
     * start legality check
     */
    public static void startLegalityCheck() {
        // 1.发送authMac(由设备端和sdk端共同生成),
        // 2.下发byte数组
        // 3.开定时器确保秤的回应,阻塞的处理,
        // 4.关闭阻塞的定时器
        if (bluetoothDevice == null
            || commandSender == null
            || (STATE_CONNECTING_SERVICES != FatBleConnectManager.getInstance().getConnectState()
            && STATE_CONNECTED != FatBleConnectManager.getInstance().getConnectState())) {
            // Same guard as in sendAuthenticCommand, but it also clears the handshake flag because
            // this check runs partway through a handshake.
            LogUtils.error(TAG, "[Scale]: startLegalityCheck(): param error, return!");
            authenticating = false;
            FatBleConnectManager.getInstance().updateConnectState(STATE_CONNECT_ERROR);
            handler.removeCallbacksAndMessages(null);
            return;
        }
        DeviceModel1001.getInstance().setServiceCharacteristicId("DB");
        // The payload is the local random followed by tokenA as one hex string, sent after 1 s
        // with a 5 s deadline.
        DeviceModel1001.getInstance().setHexData(localRandom + localToken);
        DeviceModel1001.getInstance().addListener(legalityCallback);
        handler.sendEmptyMessageDelayed(MSG_START_LEGALITY_CHECK, TIME_DELAY_1000MS);
        handler.sendEmptyMessageDelayed(MSG_START_LEGALITY_CHECK_OVERTIME, TIME_DELAY_5000MS);
    }

    /**
     * sync Time
     */
    private static void syncTime(final ResultCallback2<Integer> callback) {
        // Old modes hand off to FatDeviceOldService and map a non-null time to (0, 0) and a null
        // one to (1, 1).
        int mode = FatBleConnectManager.getInstance().getConnectMode();
        if (mode == HUAWEI_OLD_PROTOCOL_TYPE
            || mode == HUAWEI_OLD_PROTOCOL_REAPER_TYPE) {
            FatDeviceOldService.getInstance().syncTime(new ResultCallback2<FatDeviceTime>() {
                @Override
                public void onResult(int code, FatDeviceTime fatDeviceTime) {
                    if (fatDeviceTime != null) {
                        LogUtils.info(TAG, "[Scale]: sync old time:" + fatDeviceTime.toString());
                        callback.onResult(RESULT_SUCCESS, BIND_SUCCESS);
                    } else {
                        LogUtils.info(TAG, "[Scale]: sync old time error");
                        callback.onResult(RESULT_FAILURE, SYNC_ERROR);
                    }
                }
            });
        } else {
            LogUtils.info(TAG, "[Scale]: start sync time!");
            Calendar calendar = Calendar.getInstance();

            // The year takes two bytes from a short, and every other field takes one byte.
            String year = HexUtils.bytesToHex(HexUtils.shortToBytes(
                (short) calendar.get(Calendar.YEAR),
                true));
            // Calendar.MONTH counts from 0, so January, read as 0, is sent as 1.
            String month = HexUtils.intToHexByte(calendar.get(Calendar.MONTH) + 1);
            String day = HexUtils.intToHexByte(calendar.get(Calendar.DAY_OF_MONTH));
            // HOUR_OF_DAY ranges from 0 to 23, so 3 pm is sent as 15.
            String hour = HexUtils.intToHexByte(calendar.get(Calendar.HOUR_OF_DAY));
            String minute = HexUtils.intToHexByte(calendar.get(Calendar.MINUTE));
            String second = HexUtils.intToHexByte(calendar.get(Calendar.SECOND));
            // A fixed byte 0xa0 ends the payload after year, month, day, hour, minute and second.
            String data = HexUtils.intToHexByte(0xa0);
            DeviceModel2001.getInstance().setHexData(year + month + day + hour + minute + second + data);
            // A new listener is added on each call; the reply's first byte becomes both code and
            // value, so a first byte of 0 counts as success.
            DeviceModel2001.getInstance().addListener(new DataCallback() {
                @Override
                public void onData(byte[] bytes) {
                    if (callback != null) {
                        callback.onResult(ByteReader.readByte(bytes, 0), ByteReader.readByte(bytes, 0));
                    }
                }
            });
            commandSender.sendCommand(DeviceModel2001.getInstance());
        }
    }

    /**
     * Recomputes the flag from the current connect mode on every call instead of returning the
     * last stored value.
     */
    public static boolean isHealthMeasure() {
        updateHealthFlag();
        return isHealthMeasure;
    }
}
