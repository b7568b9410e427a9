package com.huawei.hiresearch.sensorprosdk.callback;

import com.huawei.hiresearch.sensorprosdk.core.ota.model.OtaProgress;

/**
 * Reports success, an error code, or an OtaProgress event for an operation.
 */
public interface StateCallback {
    void onSuccess();

    void onError(int code);

    void onEvent(OtaProgress progress);
}
