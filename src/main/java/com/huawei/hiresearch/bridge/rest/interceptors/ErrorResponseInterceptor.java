/*
 * Acts on the answer once the server has replied. Successful responses pass through unchanged. Any
 * other status ends the call with an exception instead of a response, so callers see errors as
 * exceptions that carry the status and the body text.
 */
package com.huawei.hiresearch.bridge.rest.interceptors;

import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.hiresearch.bridge.rest.UserSessionInfoManager;
import com.huawei.hiresearch.bridge.rest.exceptions.BridgeServiceException;
import com.huawei.hiresearch.bridge.rest.exceptions.ConsentRequiredException;
import com.huawei.hiresearch.common.log.Logger;
import com.huawei.hiresearch.common.utli.gson.GsonUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Turns an error answer into an exception: 412 into {@link ConsentRequiredException} with the
 * session in the body (and marks the kept session not consented), any other into
 * {@link BridgeServiceException} with the HTTP status.
 */
public class ErrorResponseInterceptor implements Interceptor {
    private static final String TAG = ErrorResponseInterceptor.class.getSimpleName();

    /**
     * Null for the clients built before the manager exists (the auth API's).
     */
    private final UserSessionInfoManager userSessionInfoManager;

    public ErrorResponseInterceptor(UserSessionInfoManager userSessionInfoManager) {
        this.userSessionInfoManager = userSessionInfoManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.isSuccessful()) {
            return response;
        }
        // The body is read in full so it can be logged and put in the exception; a response with
        // no body gives empty text.
        String body = response.body() == null ? "" : response.body().string();
        Logger.e(TAG, "intercept", response.code() + " " + chain.request().url() + " " + body);
        // Consent is set false on the shared session manager before the throw, so the kept session
        // records what the server reported.
        if (response.code() == ConsentRequiredException.STATUS) {
            if (userSessionInfoManager != null) {
                userSessionInfoManager.setConsented(false);
            }
            throw new ConsentRequiredException(body, GsonUtils.GSON.fromJson(body, UserSessionInfo.class));
        }
        // Any other failure, for example a 500, becomes code 500 with statusCode 500 and no
        // session.
        BridgeServiceException exception = new BridgeServiceException(String.valueOf(response.code()), body, null, null);
        exception.setStatusCode(response.code());
        throw exception;
    }
}
