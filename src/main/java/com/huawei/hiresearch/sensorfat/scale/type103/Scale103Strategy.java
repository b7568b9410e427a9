/*
 * Singleton ScaleStrategy whose measure, measureWithId and stop all forward their arguments
 * unchanged to one UserInfoMeasureStrategy. That delegate is created along with the instance, so
 * every caller shares its state.
 */
package com.huawei.hiresearch.sensorfat.scale.type103;

import com.huawei.hiresearch.sensorfat.model.fatdetail.BodyCompositionDetailData;
import com.huawei.hiresearch.sensorfat.model.user.UserProfile;
import com.huawei.hiresearch.sensorfat.scale.base.ScaleStrategy;
import com.huawei.hiresearch.sensorfat.scale.measure.UserInfoMeasureStrategy;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;

/**
 * 连接模式103(MINI)的秤：与100一样经实时测量指令3002测量，全部转交一个UserInfoMeasureStrategy
 */
public class Scale103Strategy extends ScaleStrategy {
    private static Scale103Strategy instance = null;

    /**
     * Created once together with the singleton, so stop always reaches the same object that
     * received measure or measureWithId.
     */
    private UserInfoMeasureStrategy delegate = new UserInfoMeasureStrategy();

    private Scale103Strategy() {
    }

    /**
     * 获取实例
     *
     * @return Scale103Strategy
     */
    public static Scale103Strategy getInstance() {
        // The unlocked check skips locking once the instance exists. The second check inside the
        // lock keeps two first callers from both constructing, which would give each its own
        // delegate.
        if (instance == null) {
            synchronized (Scale103Strategy.class) {
                if (instance == null) {
                    instance = new Scale103Strategy();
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
