/*
 * Gives one shared entry point for the scale type that is measured by sending the user's data to
 * the device and reading back a result frame. The lazily created singleton owns one
 * UserInfoMeasureStrategy and forwards measure, measureWithId and stop to it unchanged. All
 * callers therefore share that delegate's saved user and measuring flags.
 */
package com.huawei.hiresearch.sensorfat.scale.legacy;

import com.huawei.hiresearch.sensorfat.scale.base.ScaleStrategy;
import com.huawei.hiresearch.sensorfat.scale.measure.UserInfoMeasureStrategy;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.user.UserProfile;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;

public class LegacyScaleStrategy extends ScaleStrategy {
    private static final String TAG = "a";
    private static LegacyScaleStrategy instance = null;

    /**
     * Built once, together with the singleton. Its constructor registers a device-state callback
     * and a data listener, so this happens once per delegate.
     */
    private UserInfoMeasureStrategy delegate = new UserInfoMeasureStrategy();

    private LegacyScaleStrategy() {
    }

    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists.
     */
    public static LegacyScaleStrategy getInstance() {
        if (instance == null) {
            synchronized (LegacyScaleStrategy.class) {
                if (instance == null) {
                    instance = new LegacyScaleStrategy();
                }
            }
        }
        return instance;
    }

    @Override
    public void measure(final UserProfile profile, SensorProCallback<BodyCompositionDetailData> callback) {
        delegate.measure(profile, callback);
    }

    @Override
    public void measureWithId(final UserProfile profile, SensorProCallback<Integer> callback) {
        delegate.measureWithId(profile, callback);
    }

    @Override
    public void stop() {
        delegate.stop();
    }
}
