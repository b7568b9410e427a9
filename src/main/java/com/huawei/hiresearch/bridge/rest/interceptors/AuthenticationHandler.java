/*
 * Handles a refused session. Requests pass through untouched; on a 401, OkHttp calls authenticate,
 * which drops the kept session, gets a new one from the session manager and rebuilds the request
 * with its token. Returning null makes OkHttp hand the 401 to the caller.
 */
package com.huawei.hiresearch.bridge.rest.interceptors;

import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.hiresearch.bridge.rest.UserSessionInfoManager;
import com.huawei.hiresearch.common.log.Logger;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * On a 401 answer (the server no longer knows the session) signs in anew once and re-issues the
 * request with the new session token.
 */
public class AuthenticationHandler implements AuthenticatorInterceptor {
    private static final String TAG = AuthenticationHandler.class.getSimpleName();

    private final UserSessionInfoManager userSessionInfoManager;

    public AuthenticationHandler(UserSessionInfoManager userSessionInfoManager) {
        this.userSessionInfoManager = userSessionInfoManager;
    }

    /**
     * Passes the request on; OkHttp calls {@link #authenticate} on a 401.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }

    /**
     * Signs in anew, unless this request was already re-issued once.
     *
     * @return the request with the new session token, or null to give up
     */
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // A prior response means this request is already a retry, so a second 401 ends here
        // instead of signing in again and again.
        if (response.priorResponse() != null) {
            return null;
        }
        Logger.i(TAG, "authenticate", "session refused, signing in again");
        // Clearing first means retrieveSession starts without the refused session.
        userSessionInfoManager.setSession(null);
        UserSessionInfo session = userSessionInfoManager.retrieveSession();
        if (session == null || session.getSessionToken() == null) {
            return null;
        }
        // header replaces the old sessionToken value rather than adding a second one.
        return response.request().newBuilder()
                .header(UserSessionInterceptor.SESSION_TOKEN, session.getSessionToken()).build();
    }
}
