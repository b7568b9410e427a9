/*
 * Retrofit interface of the auth endpoints; the paths are relative to the client's base URL and
 * every call answers with a session.
 */
package com.huawei.hiresearch.bridge.rest.a;

import com.huawei.hiresearch.bridge.model.authentication.HWMobileSignIn;
import com.huawei.hiresearch.bridge.model.authentication.HWSignIn;
import com.huawei.hiresearch.bridge.model.authentication.MobileSignIn;
import com.huawei.hiresearch.bridge.model.authentication.RefreshAppUserAuthReq;
import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Sign-in and refresh API of the bridge server.
 */
public interface a {
    /**
     * The refresh body carries the reauth token, while the user's health code goes as a header.
     */
    @POST("auth/refresh")
    Call<UserSessionInfo> a(@Body RefreshAppUserAuthReq refreshAppUserAuthReq, @Header("healthCode") String healthCode);

    /**
     * The three b overloads are chosen at compile time by the argument's declared type, so a value
     * typed as SignIn must be cast to its concrete class before the call.
     */
    @POST("auth/signIn/hw")
    Call<UserSessionInfo> b(@Body HWSignIn signIn);

    @POST("auth/signIn/mobile")
    Call<UserSessionInfo> b(@Body MobileSignIn signIn);

    @POST("auth/signIn/hwMobile")
    Call<UserSessionInfo> b(@Body HWMobileSignIn signIn);
}
