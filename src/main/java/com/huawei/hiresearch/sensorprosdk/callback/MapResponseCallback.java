package com.huawei.hiresearch.sensorprosdk.callback;

import java.util.Map;

/**
 * Progress is reported per fileId; the result maps String keys to byte contents.
 */
public interface MapResponseCallback {

    void onProgress(int fileId, int current, int total);

    void onResponse(int code, Map<String, byte[]> files);
}
