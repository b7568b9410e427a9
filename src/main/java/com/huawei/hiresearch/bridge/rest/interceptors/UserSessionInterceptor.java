/*
 * Asks the session manager for a session on every request and, when there is a token, attaches it
 * as the sessionToken header before passing the request on.
 */
package com.huawei.hiresearch.bridge.rest.interceptors;

import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.hiresearch.bridge.rest.UserSessionInfoManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs in or refreshes as needed, then sends the session token with the request.
 */
public class UserSessionInterceptor implements Interceptor {
    /**
     * Header that carries the session token.
     */
    public static final String SESSION_TOKEN = "sessionToken";

    private final UserSessionInfoManager userSessionInfoManager;

    public UserSessionInterceptor(UserSessionInfoManager userSessionInfoManager) {
        this.userSessionInfoManager = userSessionInfoManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        UserSessionInfo session = userSessionInfoManager.retrieveSession();
        // Without a session or token the request still goes out, just without the header, and the
        // server's answer decides what follows.
        if (session != null && session.getSessionToken() != null) {
            // header replaces any sessionToken already on the request.
            request = request.newBuilder().header(SESSION_TOKEN, session.getSessionToken()).build();
        }
        return chain.proceed(request);
    }
}
