package com.huawei.hiresearch.sensorprosdk.callback;

import java.util.Map;

/**
 * Progress is reported as bytes done, total and the file type; the result maps String keys to byte
 * contents.
 */
public interface MapResponseCallback {

    void onProgress(int done, int total, int type);

    void onResponse(int code, Map<String, byte[]> files);
}
