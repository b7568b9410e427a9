package com.huawei.hiresearch.sensorfat.scale;

import android.text.TextUtils;

import com.huawei.hiresearch.sensorfat.scale.base.ScaleStrategy;
import com.huawei.hiresearch.sensorfat.scale.type103.Scale103Strategy;
import com.huawei.hiresearch.sensorfat.scale.legacy.LegacyScaleStrategy;
import com.huawei.hiresearch.sensorfat.scale.modern.ModernScaleStrategy;
import com.huawei.hiresearch.sensorfat.scale.modern.ModernSecondaryScaleStrategy;
import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleConnectManager;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.user.UserProfile;
import com.huawei.hiresearch.sensorfat.model.constants.DeviceItemTypes;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Scale measure interface
 *
 */
public class ScaleMeasureManager {
    private static final String TAG = "a";
    private static ScaleMeasureManager instance = null;

    /**
     * One strategy per connect mode, filled lazily by lacksStrategy and never removed.
     */
    private Map<Integer, ScaleStrategy> strategies = new HashMap<>();

    private ScaleMeasureManager() {
    }

    /**
     * Lazily creates the single manager. The lock is taken only while the instance is still null.
     */
    public static ScaleMeasureManager getInstance() {
        if (instance == null) {
            synchronized (ScaleMeasureManager.class) {
                if (instance == null) {
                    instance = new ScaleMeasureManager();
                }
            }
        }
        return instance;
    }

    /**
     * measure_API : measure the body composition
     *
     * @param profile input profile
     * @param callback result
     */
    public void measure(final UserProfile profile, SensorProCallback<BodyCompositionDetailData> callback) {
        // Judge the device connection state
        if (isDisconnected()) {
            // Scale device is not connect
            LogUtils.info(TAG, "[Scale]: device connect state error!return");
            callback.onResponse(120007, null);
            return;
        }
        // lacksStrategy returns true when the current connect mode has no strategy. So true means
        // "not supported" here.
        if (lacksStrategy()) {
            // device service is not support
            callback.onResponse(120009, null);
            return;
        }
        // Judge the profile param
        if (!isValidProfile(profile, profile)) {
            // Input param error
            LogUtils.info(TAG, "[Scale]: member param illegal! return");
            callback.onResponse(120003, null);
            return;
        }
        // The connect mode is read again here. If it changed after lacksStrategy, there may be no
        // cached strategy, and this null check catches that.
        ScaleStrategy strategy = strategies.get(FatBleConnectManager.getInstance().getConnectMode());
        if (strategy == null) {
            // device service is not support
            LogUtils.info(TAG, "[Scale]: ScaleOptionBase service not support! return");
            callback.onResponse(120009, null);
            return;
        }
        strategy.measure(profile, callback);
    }

    /**
     * Same checks as measure. Here the disconnect and bad-profile replies repeat the error code as
     * the result, while unsupported passes null.
     */
    public void measureWithId(final UserProfile profile, SensorProCallback<Integer> callback) {
        // Judge the device connection state
        if (isDisconnected()) {
            // Scale device is not connect
            LogUtils.info(TAG, "[Scale]: device connect state error!return");
            callback.onResponse(120007, 120007);
            return;
        }
        if (lacksStrategy()) {
            // device service is not support
            callback.onResponse(120009, null);
            return;
        }
        // Judge the profile param
        if (!isValidProfile(profile, profile)) {
            // Input param error
            LogUtils.info(TAG, "[Scale]: member param illegal! return");
            callback.onResponse(120003, 120003);
            return;
        }
        ScaleStrategy strategy = strategies.get(FatBleConnectManager.getInstance().getConnectMode());
        if (strategy == null) {
            // device service is not support
            LogUtils.info(TAG, "[Scale]: ScaleOptionBase service not support! return");
            callback.onResponse(120009, null);
            return;
        }
        strategy.measureWithId(profile, callback);
    }

    /**
     * stop measure API
     */
    public void stopMeasure() {
        // Never creates a strategy. If the current mode has nothing cached, there is nothing to
        // stop.
        ScaleStrategy strategy = strategies.get(FatBleConnectManager.getInstance().getConnectMode());
        if (strategy == null) {
            return;
        }
        strategy.stop();
    }

    /**
     * Any connect state other than 2 counts as disconnected.
     */
    private boolean isDisconnected() {
        return FatBleConnectManager.getInstance().getConnectState() != 2;
    }

    private boolean lacksStrategy() {
        ScaleStrategy currentStrategy = strategies.get(FatBleConnectManager.getInstance().getConnectMode());
        if (currentStrategy == null) {
            currentStrategy = createStrategy(FatBleConnectManager.getInstance().getConnectMode());
            if (currentStrategy == null) {
                LogUtils.info(TAG, "[Scale]:scale type is not support!");
                return true;
            }
            strategies.put(FatBleConnectManager.getInstance().getConnectMode(), currentStrategy);
        }
        return false;
    }

    /**
     * The profile must be non-null. Bounds are inclusive: age 18 to 80, height 50 to 250, and
     * gender must be 0 or 1.
     */
    private boolean isValidProfile(UserProfile profile, UserProfile profile2) {
        if (TextUtils.isEmpty(profile.getUid()) || TextUtils.isEmpty(profile2.getUid())) {
            // 用户id为空
            LogUtils.info(TAG, "[Scale]:user id is empty!");
            return false;
        }
        if (profile2.getAge() > 80 || profile2.getAge() < 18) {
            // 用户年龄超出范围
            LogUtils.info(TAG, "[Scale]:age range error!");
            return false;
        }
        if (profile2.getHeight() > 250
                || profile2.getHeight() < 50) {
            // 用户身高超出范围
            LogUtils.info(TAG, "[Scale]:height range error!");
            return false;
        }
        if (profile2.getGender() != 0 && profile2.getGender() != 1) {
            // 用户性别未设置
            LogUtils.info(TAG, "[Scale]:gender error!");
            return false;
        }
        return true;
    }

    /**
     * Only modes 100, 103, 104 and 106 are supported. Any other mode gives null. Each result is a
     * singleton, so the cache holds shared instances.
     */
    private ScaleStrategy createStrategy(int scaleType) {
        if (scaleType == DeviceItemTypes.FAT_SCALE_HAG_NORMAL) {
            return LegacyScaleStrategy.getInstance();
        } else if (scaleType == DeviceItemTypes.FAT_SCALE_MINI) {
            return Scale103Strategy.getInstance();
        } else if (scaleType == DeviceItemTypes.FAT_SCALE_EBELTER_OLD) {
            return ModernSecondaryScaleStrategy.getInstance();
        } else if (scaleType == DeviceItemTypes.FAT_SCALE_EBELTER_OLD_HONOR) {
            return ModernScaleStrategy.getInstance();
        } else {
            return null;
        }
    }
}
