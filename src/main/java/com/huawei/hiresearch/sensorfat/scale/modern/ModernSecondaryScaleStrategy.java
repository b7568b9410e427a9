/*
 * Serves a second scale type with the same realtime flow as ModernScaleStrategy, but through a
 * separate delegate instance. The delegate is built when the singleton is first requested, so its
 * handler and state-callback registration exist only once this scale type is used.
 */
package com.huawei.hiresearch.sensorfat.scale.modern;

import com.huawei.hiresearch.sensorfat.scale.base.ScaleStrategy;
import com.huawei.hiresearch.sensorfat.scale.measure.RealtimeMeasureStrategy;
import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.user.UserProfile;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;

/**
 * A singleton that forwards all three calls to its own RealtimeMeasureStrategy.
 */
public class ModernSecondaryScaleStrategy extends ScaleStrategy {
    private static ModernSecondaryScaleStrategy instance = null;

    /**
     * A profile remembered by measureWithId here is not seen by ModernScaleStrategy's delegate,
     * though both delegates start measurements through the same MeasureManager.
     */
    private RealtimeMeasureStrategy delegate = new RealtimeMeasureStrategy();

    private ModernSecondaryScaleStrategy() {
    }

    /**
     * Double-checked locking: the unsynchronized first check avoids the lock once the instance
     * exists.
     */
    public static ModernSecondaryScaleStrategy getInstance() {
        if (instance == null) {
            synchronized (ModernSecondaryScaleStrategy.class) {
                if (instance == null) {
                    instance = new ModernSecondaryScaleStrategy();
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
