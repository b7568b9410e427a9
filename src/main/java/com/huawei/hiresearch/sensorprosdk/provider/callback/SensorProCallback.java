package com.huawei.hiresearch.sensorprosdk.provider.callback;

/**
 * Answer of an SDK call: a result code (0 for success) and the result data.
 *
 * @param <T> type of the result data
 */
public interface SensorProCallback<T> {
    /**
     * Called with the result.
     *
     * @param code result code, 0 for success
     * @param data result data, null on failure
     */
    void onResponse(int code, T data);
}
