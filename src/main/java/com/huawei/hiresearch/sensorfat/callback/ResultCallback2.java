package com.huawei.hiresearch.sensorfat.callback;

/**
 * 包含状态码和所包含信息的回调接口
 * 
 */
public interface ResultCallback2<T> {
    /**
     * 返回响应内容并通知结果，成功时状态码为0，失败时为非0值
     *
     * @param code 状态码
     * @param result 回调结果
     *
     */
    void onResult(int code, T result);
}
