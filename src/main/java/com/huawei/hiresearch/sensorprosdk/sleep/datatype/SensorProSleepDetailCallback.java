package com.huawei.hiresearch.sensorprosdk.sleep.datatype;

/**
 * Answer of a sleep-detail query: progress while the sleep files are read and computed, then the
 * result.
 *
 * @param <T> type of the result data
 */
public interface SensorProSleepDetailCallback<T> {
    /**
     * Called as the query goes on.
     *
     * @param code progress code
     * @param percent progress in percent, 0 to 100
     */
    void onProgress(int code, int percent);

    /**
     * Called with the result.
     *
     * @param code result code, 0 for success
     * @param data result data, null on failure
     */
    void onResponse(int code, T data);
}
