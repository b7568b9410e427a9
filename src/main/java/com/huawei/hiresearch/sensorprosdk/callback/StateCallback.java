package com.huawei.hiresearch.sensorprosdk.callback;

import com.huawei.hiresearch.sensorprosdk.core.ota.model.OtaProgress;

/**
 * Reports start, an error code, or an OtaProgress event for an operation.
 */
public interface StateCallback {
    void onStart();

    void onError(int code);

    void onEvent(OtaProgress progress);
}
