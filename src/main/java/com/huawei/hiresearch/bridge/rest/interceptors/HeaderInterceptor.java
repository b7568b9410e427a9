/*
 * Adds the app's user agent, language and project code to every outgoing request, replacing any
 * header of the same name that the call set.
 */
package com.huawei.hiresearch.bridge.rest.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the user agent, the accept-language and the project code with every request.
 */
public class HeaderInterceptor implements Interceptor {
    private final String userAgent;

    private final String acceptLanguage;

    private final String projectCode;

    public HeaderInterceptor(String userAgent, String acceptLanguage, String projectCode) {
        this.userAgent = userAgent;
        this.acceptLanguage = acceptLanguage;
        this.projectCode = projectCode;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // OkHttp rejects a null header value, so all three values must be non-null; they are fixed
        // when the interceptor is built.
        return chain.proceed(chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .header("Accept-Language", acceptLanguage)
                .header("projectCode", projectCode)
                .build());
    }
}
