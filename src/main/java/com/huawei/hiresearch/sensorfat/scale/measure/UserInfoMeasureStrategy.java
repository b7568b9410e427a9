/*
 * Registers the user on the scale, then runs one measurement at a time and turns the scale's
 * result frame into body-composition data. measureWithId bonds the uid through
 * FatDeviceBondService and sends gender, age and height. On success it caches the profile, so a
 * repeat call with equal data skips the exchange. measure stores the user data and callback, arms
 * a 90-second timeout and sends a command through DeviceModel3002. The data listener, the timeout
 * handler and the disconnect callback then compete to end the run, and the measuring flag lets
 * only the first of them answer the callback.
 */
package com.huawei.hiresearch.sensorfat.scale.measure;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hiresearch.sensorfat.scale.base.ScaleStrategy;
import com.huawei.hiresearch.sensorfat.calculation.BodyCompositionService;
import com.huawei.hiresearch.sensorfat.callback.ResultCallback2;
import com.huawei.hiresearch.sensorfat.devicemgr.FatDeviceMgr;
import com.huawei.hiresearch.sensorfat.devicemgr.callback.DataCallback;
import com.huawei.hiresearch.sensorfat.devicemgr.extended.DeviceModel3002;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.HexUtils;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.ScaleDataParser;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.scale.FatDeviceUserInfo;
import com.huawei.hiresearch.sensorfat.model.scale.FatMeasureData;
import com.huawei.hiresearch.sensorfat.model.scale.UserProfileInfo;
import com.huawei.hiresearch.sensorfat.model.user.UserProfile;
import com.huawei.hiresearch.sensorfat.service.FatDeviceBondService;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceStateCallback;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

/**
 * UserInfoMeasureStrategy for legacy scale
 *
 */
public class UserInfoMeasureStrategy extends ScaleStrategy {
    private static final String TAG = "b";
    private Handler handler;
    private FatDeviceMgr deviceManager = FatDeviceMgr.getInstance();
    private DeviceModel3002 dataChannel = DeviceModel3002.getInstance();
    private UserProfileInfo userInfo;

    private UserProfile userProfile;
    private SensorProCallback<BodyCompositionDetailData> callback;
    private boolean measuring = false;
    private boolean pending = false;
    private boolean profileSaved = false;

    /**
     * Field initializers such as dataListener and deviceStateCallback run before this body, so
     * both are set when they are registered.
     */
    public UserInfoMeasureStrategy() {
        if (handler == null) {
            // Timeouts fire on the send handler thread's looper.
            handler = new UserInfoTimeoutHandler(ThreadManager.getInstance().getSendHandlerThread().getLooper());
        }
        FatDeviceMgr.getInstance().registerStateCallback(TAG, deviceStateCallback);
        // 注册数据回调
        dataChannel.addListener(dataListener);
    }

    @Override
    public void measure(UserProfile profile, SensorProCallback<BodyCompositionDetailData> resultCallback) {
        startMeasure(
                new UserProfileInfo(
                        profile.getHeight(), profile.getGender(), profile.getAge()),
                resultCallback);
    }

    @Override
    public void measureWithId(UserProfile profile, SensorProCallback<Integer> resultCallback) {
        // The same profile fills both roles: its uid and body data are sent to the scale, and it
        // is the one cached on success.
        validateAndRegister(profile, profile, resultCallback);
    }

    private void validateAndRegister(
            UserProfile testProfile, UserProfile profile, SensorProCallback<Integer> resultCallback) {
        // 用户信息与内存中一致，返回成功
        if (isSameUser(profile)) {
            // A cache hit answers 0 with no device traffic. For example, a second call with uid,
            // age 30, gender 1 and height 175 all unchanged registers only once.
            resultCallback.onResponse(0, 0);
            return;
        }
        // Bonding comes first. User info is sent only when bonding reports code 0 or 1, and both
        // codes are treated as success.
        FatDeviceBondService.getInstance()
                .bondUser(
                        testProfile.getUid(),
                        new ResultCallback2<Float>() {
                            @Override
                            public void onResult(int errorCode, Float result) {
                                if (errorCode == 0
                                        || 1 == errorCode) {
                                    // The uid fills both identifier fields of FatDeviceUserInfo.
                                    FatDeviceBondService.getInstance()
                                            .sendUserInfo(
                                                    new FatDeviceUserInfo(
                                                            testProfile.getUid(),
                                                            testProfile.getUid(),
                                                            testProfile.getGender(),
                                                            testProfile.getAge(),
                                                            testProfile.getHeight()),
                                            new ResultCallback2<Integer>() {
                                                        @Override
                                                        public void onResult(int errorCode, Integer deviceResult) {
                                                            // Success depends on the device result being 0, not
                                                            // on errorCode. A null result counts as failure and
                                                            // yields code 3.
                                                            if (deviceResult != null && deviceResult == 0) {
                                                                // 保存当前注册成功的用户信息
                                                                UserInfoMeasureStrategy.this.userProfile = profile;
                                                                // The flag and the saved profile are set together
                                                                // and reset together on disconnect, so isSameUser
                                                                // only matches a registration from the current
                                                                // connection.
                                                                profileSaved = true;
                                                                resultCallback.onResponse(0, 0);
                                                            } else {
                                                                // 用户注册发送失败
                                                                resultCallback.onResponse(3, 3);
                                                            }
                                                        }
                                                    },
                                                    true);
                                } else {
                                    // 用户注册失败
                                    resultCallback.onResponse(1, 1);
                                }
                            }
                        }
                );
    }

    private void startMeasure(UserProfileInfo userInfo, SensorProCallback<BodyCompositionDetailData> bodyCompCallback) {
        // Without user data or a callback nothing is sent; code 1 goes back whenever there is a
        // callback to receive it.
        if (userInfo == null || bodyCompCallback == null) {
            if (bodyCompCallback != null) {
                bodyCompCallback.onResponse(1, null);
            }
            return;
        }
        // 测量进行中，不再重复下发
        if (!pending && measuring) {
            // While a run is active and pending is false, a new request returns silently. Its
            // callback is never answered, and the first run keeps its own callback.
            return;
        }
        // These are overwritten for each run, and the data listener reads them when the frame
        // arrives.
        this.userInfo = userInfo;
        callback = bodyCompCallback;
        measuring = true;
        // Removing the message before posting keeps a single timeout armed. The 90000 ms delay
        // makes the run fail with 120011 if no frame arrives within 90 seconds.
        handler.removeMessages(1200001);
        handler.sendEmptyMessageDelayed(1200001, 90000L);
        // The command goes out last, after the state and timeout are set, so even an early frame
        // finds measuring true.
        deviceManager.sendDeviceCommand(dataChannel);
    }

    private void onDeviceDisconnected() {
        LogUtils.info(TAG, "[Scale]: measureRealtimeData() : scale disconnect, handle event!");
        // Same order as the timeout path: cancel the timer, then clear measuring before reporting
        // 120010.
        handler.removeMessages(1200001);
        if (callback != null && measuring) {
            LogUtils.info(TAG, "[Scale]: measureRealtimeData() : measureRealtimeData scale disconnect !");
            measuring = false;
            callback.onResponse(120010, null);
        }
    }

    @Override
    public void stop() {
        // Only local state is reset: no command reaches the scale and the callback is not told. A
        // frame that arrives later is dropped because measuring is false.
        measuring = false;
        pending = false;
        handler.removeMessages(1200001);
    }

    /**
     * Compares the uid, age, gender and height against the saved profile.
     */
    private boolean isSameUser(UserProfile profile) {
        // 用户信息与内存中一致，返回成功
        if (!profileSaved || userProfile == null || !TextUtils.equals(userProfile.getUid(), profile.getUid())
                || userProfile.getAge() != profile.getAge()
                || userProfile.getGender() != profile.getGender()
                || userProfile.getHeight() != profile.getHeight()) {
            // Any mismatch, or no saved profile, means the user must be registered again.
            // TextUtils.equals compares the uids without failing on null.
            return false;
        } else {
            return true;
        }
    }

    private SensorProDeviceStateCallback deviceStateCallback = new SensorProDeviceStateCallback() {
        @Override
        public void onResponse(int code, SensorProDeviceInfo deviceInfo) {
            if (deviceInfo != null
                    && deviceInfo.getDeviceConnectState() == 3) {
                // A disconnect ends any run and forgets the registered user, so the next
                // measureWithId bonds and sends the info again.
                onDeviceDisconnected();
                // 清除保存的用户、标志位
                userProfile = null;
                profileSaved = false;
            }
        }
    };

    // 数据回调监听

    private DataCallback dataListener = new DataCallback() {
        @Override
        public void onData(byte[] frame) {
            // The timeout is cancelled for every frame, even one that arrives when no run is
            // active.
            handler.removeMessages(1200001);
            if (!measuring) {
                return;
            }
            // Cleared before parsing, so a second frame, the timeout or a disconnect cannot answer
            // this run again.
            measuring = false;

            // A usable frame must hold at least 25 bytes; a shorter or null frame gets code 1.
            if (callback != null && frame != null && frame.length > 24) {
                LogUtils.info(TAG,
                        "[Scale]: measureRealtimeData() :" + HexUtils.bytesToHex(frame));
                // Parsing starts at offset 0. BodyCompositionService combines the result with the
                // stored height, gender and age and answers the callback.
                FatMeasureData measureData = ScaleDataParser.parseFatMeasure(frame, 0);
                // 体脂计算
                if (callback != null) {
                    BodyCompositionService.getInstance()
                            .calculateSingleComposition(userInfo, measureData, callback);
                }
            } else {
                if (callback != null) {
                    LogUtils.info(TAG, "[Scale]: measureRealtimeData() : report data is null !");
                    callback.onResponse(1, null);
                }
            }
        }
    };

    private class UserInfoTimeoutHandler extends Handler {
        UserInfoTimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1200001) {
                LogUtils.info(TAG, "[Scale]: measureRealtimeData() : cancel measure!");
                handler.removeMessages(1200001);
                // Fires 90 seconds after startMeasure unless a frame, a stop or a disconnect
                // removed it first, and reports only if the run is still measuring.
                if (callback != null && measuring) {
                    LogUtils.info(
                            TAG, "[Scale]: measureRealtimeData() : measureRealtimeData over time !");
                    measuring = false;
                    callback.onResponse(120011, null);
                }
            }
        }
    }
}
