/*
 * Logs the method, the URL and the status of each call at debug level.
 */
package com.huawei.hiresearch.bridge.rest.interceptors;

import com.huawei.hiresearch.common.log.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and the status of its answer.
 */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = LoggingInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Logging happens after the answer arrives, so a call that fails with an IOException is
        // never logged here.
        Logger.d(TAG, "intercept", request.method() + " " + request.url() + " -> " + response.code());
        return response;
    }
}
