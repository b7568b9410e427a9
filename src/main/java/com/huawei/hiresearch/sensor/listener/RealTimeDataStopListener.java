/*
 * Answers a stop request: onSuccess, or onError with a code and a message.
 */
package com.huawei.hiresearch.sensor.listener;

/**
 * Hears the outcome of a stop request.
 */
public interface RealTimeDataStopListener extends RealTimeListener {
    void onSuccess();

    void onError(int code, String message);
}
