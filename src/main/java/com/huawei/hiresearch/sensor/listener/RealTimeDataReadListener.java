package com.huawei.hiresearch.sensor.listener;

import com.huawei.hiresearch.common.model.base.RealTimeBase;

/**
 * Hears live readings (heart rate, RRI).
 */
public interface RealTimeDataReadListener extends RealTimeListener {
    /**
     * The reading could not be started.
     */
    void onError(int code, String message);

    /**
     * A reading arrived; check its returnCode.
     */
    void onDataChange(RealTimeBase data);
}
