/*
 * Holds the current user session and the sign-in credentials. It signs in when there is no
 * session, and refreshes the session with its reauth token once the stored expiry has passed.
 * Every stored expiry is shifted 30 minutes before the server's value, so refreshes happen early.
 * Each change to the session is handed to the optional userAccountDao through holdUserSession.
 * Refresh outcomes go to an optional OnRefreshToken listener.
 */
package com.huawei.hiresearch.bridge.rest;

import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.huawei.hiresearch.bridge.a.a.a;
import com.huawei.hiresearch.bridge.listeners.OnRefreshToken;
import com.huawei.hiresearch.bridge.model.authentication.HWMobileSignIn;
import com.huawei.hiresearch.bridge.model.authentication.HWSignIn;
import com.huawei.hiresearch.bridge.model.authentication.MobileSignIn;
import com.huawei.hiresearch.bridge.model.authentication.RefreshAppUserAuthReq;
import com.huawei.hiresearch.bridge.model.authentication.SignIn;
import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.hiresearch.bridge.rest.exceptions.BridgeServiceException;
import com.huawei.hiresearch.bridge.rest.exceptions.ConsentRequiredException;
import com.huawei.hiresearch.bridge.rest.interceptors.ErrorResponseInterceptor;
import com.huawei.hiresearch.common.log.Logger;
import com.huawei.hiresearch.common.manager.ResManager;

import java.io.IOException;

/**
 * 管理会话的获取、登录与刷新，并在会话变化时持久化。
 */
public class UserSessionInfoManager {

    private static final String TAG = ErrorResponseInterceptor.class.getSimpleName();
    // 会话过期时间提前的时长（30分钟），以便在真正过期前刷新
    private final long aheadForExpire = 30 * 60 * 1000L;
    /**
     * When null, signIn leaves the session untouched, so retrieveSession can return null.
     */
    private com.huawei.hiresearch.bridge.rest.a.a authenticationApi;

    /**
     * Only the HWSignIn, MobileSignIn and HWMobileSignIn types lead to a sign-in request.
     */
    private SignIn signIn;

    private UserSessionInfo session;

    private a userAccountDao;

    private OnRefreshToken onRefreshToken;


    public UserSessionInfoManager() {

    }

    public UserSessionInfoManager(SignIn signIn) {
        this.signIn = signIn;
    }

    public UserSessionInfoManager(com.huawei.hiresearch.bridge.rest.a.a authenticationApi) {
        this.authenticationApi = authenticationApi;
    }

    /**
     * Unlike the other constructors, this one rejects a null API with NullPointerException.
     */
    public UserSessionInfoManager(com.huawei.hiresearch.bridge.rest.a.a authenticationApi, SignIn signIn) {
        Preconditions.checkNotNull(authenticationApi);

        this.authenticationApi = authenticationApi;
        this.signIn = signIn;
    }

    public synchronized SignIn getSignIn() {
        return signIn;
    }

    public synchronized void setSignIn(SignIn signIn) {
        this.signIn = signIn;
    }

    /**
     * Synchronized, so concurrent callers cannot both sign in or both refresh through this method.
     */
    public synchronized UserSessionInfo retrieveSession() throws IOException {
        if (session == null) {
            // After signIn the session can still be null, for example with an unhandled SignIn
            // type or an empty response body, and null is then returned.
            Logger.i(TAG, "retrieveSession", debugString() + " signing in");
            signIn();
        } else {
            // expireAt was already moved earlier by aheadForExpire, so this fires 30 minutes
            // before the server's expiry. A session stored without an expiry is not refreshed.
            if (session.getExpireAt() != null && session.getExpireAt() <= System.currentTimeMillis()
                    && !TextUtils.isEmpty(session.getReauthToken())
                    && !TextUtils.isEmpty(session.getHealthCode())) {
                refresh(session.getReauthToken(), session.getHealthCode());
            }
        }

        return session;
    }

    public synchronized UserSessionInfo getSession() {
        return session;
    }

    public synchronized void setSession(UserSessionInfo session) {
        if (session != null) {
            session.getSessionToken();
        }
        Logger.d(TAG, "setSession", debugString());
        // The passed object is changed in place: a server expiry of 10,000,000 ms is stored as
        // 8,200,000 ms. Passing the same object again would shift it another 30 minutes.
        if (session != null && session.getExpireAt() != null) {
            session.setExpireAt(session.getExpireAt() - aheadForExpire);
        }

        // A null session is stored as well, and holdUserSession then calls the DAO's b() instead
        // of a(session).
        this.session = session;
        holdUserSession();
    }

    public synchronized void setSessionHealthCode(String healthCode) {
        // With no session, nothing is stored or persisted.
        if (session != null) {
            session.setHealthCode(healthCode);
            holdUserSession();
        }
    }

    public synchronized void setConsented(Boolean consented) {
        if (session != null) {
            session.setConsented(consented);
            holdUserSession();
        }
    }

    /**
     * Changes only the token, expiry and reauth token of the current session, keeping health code
     * and consent. With a null response body or no current session, nothing changes and the
     * listener is not called.
     */
    public void refresh(String reauthToken, String healthCode) {
        try {
            Logger.i(TAG, "refresh", "begin to refresh session.");
            RefreshAppUserAuthReq refreshAppUserAuthReq = new RefreshAppUserAuthReq();
            refreshAppUserAuthReq.setRefreshToken(reauthToken);
            UserSessionInfo userSessionInfo = authenticationApi.a(refreshAppUserAuthReq, healthCode).execute().body();

            if (userSessionInfo != null && session != null) {
                session.setSessionToken(userSessionInfo.getSessionToken());
                // Applies the same 30-minute shift as setSession.
                session.setExpireAt(userSessionInfo.getExpireAt() - aheadForExpire);
                session.setReauthToken(userSessionInfo.getReauthToken());

                holdUserSession();
                if (onRefreshToken != null) {
                    onRefreshToken.onSuccess();
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, "refresh", "refreshToken error", e);
            // An IOException reaches callers as this unchecked exception, carrying 4401 both as
            // its code and its status code.
            BridgeServiceException bridgeServiceException = new BridgeServiceException("4401", ResManager.getString(4401), e, null);
            bridgeServiceException.setStatusCode(4401);
            throw bridgeServiceException;
        } catch (ConsentRequiredException e) {
            // A consent-required answer leaves the session as it was, calls onFailure and lets no
            // exception out.
            Logger.e(TAG, "refresh", "refreshToken consentRequiredException error", e);
            if (onRefreshToken != null) {
                onRefreshToken.onFailure();
            }
        }
    }

    /**
     * Picks the request by the runtime type of signIn; any other type leaves userSession null, so
     * setSession clears the session.
     */
    private void signIn() throws IOException {
        UserSessionInfo userSession = null;
        try {
            if (authenticationApi != null) {
                if (signIn instanceof HWSignIn) {
                    userSession = authenticationApi.b((HWSignIn) signIn).execute().body();
                } else if (signIn instanceof MobileSignIn) {
                    userSession = authenticationApi.b((MobileSignIn) signIn).execute().body();
                } else if (signIn instanceof HWMobileSignIn) {
                    userSession = authenticationApi.b((HWMobileSignIn) signIn).execute().body();
                }

                setSession(userSession);
            }
        } catch (ConsentRequiredException e) {
            Logger.e(TAG, "signIn", "signIn error.", e);
            // The session carried by the exception is stored like a normal one, including the
            // expiry shift.
            setSession(e.getSession());
        }
    }

    public com.huawei.hiresearch.bridge.rest.a.a getAuthenticationApi() {
        return authenticationApi;
    }

    public void setAuthenticationApi(com.huawei.hiresearch.bridge.rest.a.a authenticationApi) {
        this.authenticationApi = authenticationApi;
    }

    private String debugString() {
        // Uses the identity hash code to tell instances apart in the logs.
        return "userSessionInfoProvider[" + hashCode() + "]";
    }

    public void setUserAccountDao(a userAccountDao) {
        this.userAccountDao = userAccountDao;
    }

    /**
     * Does nothing when no DAO has been set.
     */
    private void holdUserSession() {
        if (userAccountDao != null) {
            Logger.i(TAG, "holdUserSession", "hold user session.");
            if (session != null) {
                userAccountDao.a(session);
            } else {
                userAccountDao.b();
            }
        }
    }

    public void setOnRefreshToken(OnRefreshToken onRefreshToken) {
        this.onRefreshToken = onRefreshToken;
    }
}
