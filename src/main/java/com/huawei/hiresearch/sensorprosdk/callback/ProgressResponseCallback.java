/*
 * Reports progress as current out of total, then a coded result.
 */
package com.huawei.hiresearch.sensorprosdk.callback;

public interface ProgressResponseCallback<T> {
    void onProgress(int current, int total);
    void onResponse(int code, T data);
}
