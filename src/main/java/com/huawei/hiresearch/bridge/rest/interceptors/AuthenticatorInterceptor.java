package com.huawei.hiresearch.bridge.rest.interceptors;

import okhttp3.Authenticator;
import okhttp3.Interceptor;

/**
 * An interceptor that OkHttp also asks for a new request when the server answers 401.
 */
public interface AuthenticatorInterceptor extends Interceptor, Authenticator {
}
