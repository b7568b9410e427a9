/*
 * Maps the internal result codes onto the public ones and adapts callbacks, so public listeners
 * see only converted codes with the data unchanged.
 */
package com.huawei.hiresearch.sensorprosdk.provider.convert;

import com.huawei.hiresearch.sensorprosdk.callback.ResponseCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;

/**
 * Turns internal result codes into the public ones: internal success 100000 is public success
 * 0, every other code is passed on as it is.
 */
public class ErrorMsgConvertUtils {
    private ErrorMsgConvertUtils() {
    }

    public static int convert(int code) {
        // Only the exact value 100000 changes: 100001 stays 100001, and a code that is already 0
        // stays 0.
        return code == 100000 ? 0 : code;
    }

    /**
     * An internal callback answering the public one with the converted code and the same data.
     */
    public static <T> ResponseCallback<T> convertCallback(final SensorProCallback<T> callback) {
        // The callback is captured without a check; if it is null, the NullPointerException comes
        // when a response arrives, not here.
        return new ResponseCallback<T>() {
            @Override
            public void onResponse(int code, T data) {
                callback.onResponse(convert(code), data);
            }
        };
    }
}
