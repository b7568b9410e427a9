/*
 * Defines the three calls every scale strategy answers: a body-composition measurement, a user
 * registration that reports an integer code, and a stop. Concrete strategies either implement
 * these calls or forward them to a delegate.
 */
package com.huawei.hiresearch.sensorfat.scale.base;

import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.user.UserProfile;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;

public abstract class ScaleStrategy {
    private static final String TAG = "a";

    public abstract void measure(UserProfile profile, SensorProCallback<BodyCompositionDetailData> callback);

    public abstract void measureWithId(UserProfile profile, SensorProCallback<Integer> callback);

    public abstract void stop();
}
