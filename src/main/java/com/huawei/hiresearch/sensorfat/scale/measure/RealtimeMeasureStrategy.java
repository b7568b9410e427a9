/*
 * Measures through the shared MeasureManager and keeps only light state of its own. measure turns
 * the profile into a UserProfileInfo that carries the uid and hands it, with the caller's
 * callback, to MeasureManager.measureRealtime. measureWithId only remembers the profile and
 * reports success, and stop halts both the old device service and MeasureManager. A device-state
 * callback registered at construction reacts to connect state 3 by reporting disconnection to a
 * running measurement and forgetting the saved profile. A handler on the send thread reports a
 * timeout when message 1200001 arrives.
 */
package com.huawei.hiresearch.sensorfat.scale.measure;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiresearch.sensorfat.calculation.MeasureManager;
import com.huawei.hiresearch.sensorfat.model.scale.UserProfileInfo;
import com.huawei.hiresearch.sensorfat.scale.base.ScaleStrategy;
import com.huawei.hiresearch.sensorfat.devicemgr.FatDeviceMgr;
import com.huawei.hiresearch.sensorfat.legacy.service.FatDeviceOldService;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.user.UserProfile;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceStateCallback;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

/**
 * RealtimeMeasureStrategy for modern scale
 *
 */
public class RealtimeMeasureStrategy extends ScaleStrategy {
    private static final String TAG = "a";
    private Handler handler;
    private FatDeviceOldService oldService = FatDeviceOldService.getInstance();

    private UserProfile userProfile;

    private SensorProCallback<BodyCompositionDetailData> callback;
    private boolean measuring = false;
    private boolean paused = false;
    private boolean profileSaved = false;

    /**
     * Field initializers, including deviceStateCallback declared below, run before this body, so
     * the callback registered here is already set.
     */
    public RealtimeMeasureStrategy() {
        if (handler == null) {
            // Timeout messages are handled on the send handler thread's looper, not on the
            // caller's thread.
            handler = new MeasureTimeoutHandler(ThreadManager.getInstance().getSendHandlerThread().getLooper());
        }
        FatDeviceMgr.getInstance().registerStateCallback(TAG, deviceStateCallback);
    }

    @Override
    public void measure(UserProfile profile, SensorProCallback<BodyCompositionDetailData> resultCallback) {
        // The old scales' measurement is MeasureManager's (bond query, profile, result frame).
        UserProfileInfo info = new UserProfileInfo(profile.getHeight(), profile.getGender(), profile.getAge());
        // The uid is set after construction because the constructor takes only height, gender and
        // age.
        info.setHuid(profile.getUid());
        MeasureManager.getInstance().measureRealtime(info, resultCallback);
    }

    @Override
    public void measureWithId(UserProfile profile, SensorProCallback<Integer> resultCallback) {
        this.userProfile = profile;
        // No bonding or device exchange happens here; the caller always gets code 0 right away.
        resultCallback.onResponse(0, 0);
    }

    private void onDeviceDisconnected() {
        LogUtils.info(TAG, "[Scale]: measureRealtimeData() : scale disconnect, handle event!");
        // Cancels any pending timeout first, so a later 1200001 cannot report a second error for
        // the same measurement.
        handler.removeMessages(1200001);
        if (callback != null && measuring) {
            LogUtils.info(TAG, "[Scale]: measureRealtimeData() : measureRealtimeData scale disconnect !");
            // Cleared before the callback, so the timeout path then sees no running measurement
            // and stays silent.
            measuring = false;
            callback.onResponse(120010, null);
        }
    }

    @Override
    public void stop() {
        // Both the old service and MeasureManager are told to stop, because the run started in
        // measure lives inside MeasureManager.
        oldService.stopMeasure();
        MeasureManager.getInstance().cancelMeasure();
    }

    private SensorProDeviceStateCallback deviceStateCallback = new SensorProDeviceStateCallback() {
        @Override
        public void onResponse(int code, SensorProDeviceInfo info) {
            // Only connect state 3 is acted on; the null check covers notifications without device
            // info.
            if (info != null
                    && info.getDeviceConnectState() == 3) {
                onDeviceDisconnected();
                // 清除保存的用户、标志位
                userProfile = null;
                // Clearing the flag along with the profile drops everything remembered from the
                // disconnected session.
                profileSaved = false;
            }
        }
    };

    private class MeasureTimeoutHandler extends Handler {
        MeasureTimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Code 120011 is reported only while a measurement is still marked running, so a
            // timeout after a disconnect or a result stays silent.
            if (msg.what == 1200001) {
                LogUtils.info(TAG, "[Scale]: measureRealtimeData() : cancel measure!");
                handler.removeMessages(1200001);
                if (callback != null && measuring) {
                    LogUtils.info(TAG, "[Scale]: measureRealtimeData() : measureRealtimeData over time !");
                    measuring = false;
                    callback.onResponse(120011, null);
                }
            }
        }
    }
}
