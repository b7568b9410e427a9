/*
 * Receives a transfer's result bytes and its progress with a type. onBreakPoint is optional and
 * does nothing by default.
 */
package com.huawei.hiresearch.sensorprosdk.callback;

import com.huawei.hiresearch.sensorprosdk.datatype.BreakPointInfo;

public interface BreakPointCallback {

    void onResponse(int code, byte[] data);

    void onProgress(int done, int total, int type);

    default void onBreakPoint(BreakPointInfo breakPointInfo){}
}
