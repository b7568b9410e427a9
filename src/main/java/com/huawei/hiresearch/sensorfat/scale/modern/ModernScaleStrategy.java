/*
 * Serves the scale type whose measurement runs through MeasureManager. The lazily created
 * singleton owns one RealtimeMeasureStrategy and forwards measure, measureWithId and stop to it
 * unchanged. All callers therefore share that delegate's saved profile and its single device-state
 * registration.
 */
package com.huawei.hiresearch.sensorfat.scale.modern;

import com.huawei.hiresearch.sensorfat.scale.base.ScaleStrategy;
import com.huawei.hiresearch.sensorfat.scale.measure.RealtimeMeasureStrategy;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.user.UserProfile;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;

public class ModernScaleStrategy extends ScaleStrategy {
    private static final String TAG = "a";
    private static ModernScaleStrategy instance = null;

    /**
     * Kept apart from the delegate held by ModernSecondaryScaleStrategy. Each construction
     * registers its own state callback with FatDeviceMgr, and both use the same tag.
     */
    private RealtimeMeasureStrategy delegate = new RealtimeMeasureStrategy();

    private ModernScaleStrategy() {
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static ModernScaleStrategy getInstance() {
        if (instance == null) {
            synchronized (ModernScaleStrategy.class) {
                if (instance == null) {
                    instance = new ModernScaleStrategy();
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
