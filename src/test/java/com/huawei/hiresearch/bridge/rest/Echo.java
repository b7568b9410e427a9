/*
 * Retrofit interface: the echo parsed as a map or read as text, and a path answered with 404.
 */
package com.huawei.hiresearch.bridge.rest;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;

/** A data API of the bridge server stand-in: it echoes what it got. */
interface Echo {
    @GET("echo")
    Call<Map<String, String>> echo();

    @GET("echo")
    Call<String> text();

    @GET("missing")
    Call<Map<String, String>> missing();
}
