/*
 * Pairs a result code with its data. Both are set once in the constructor, and the data may be
 * null on failure.
 */
package com.huawei.hiresearch.sensorprosdk.callback;

public class Result<T> {

    private int code;
    private T data;

    public Result(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
