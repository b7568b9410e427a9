/*
 * Receives one result code together with data of type T.
 */
package com.huawei.hiresearch.sensorprosdk.callback;

public interface ResponseCallback<T> {
    void onResponse(int code, T data);

}
