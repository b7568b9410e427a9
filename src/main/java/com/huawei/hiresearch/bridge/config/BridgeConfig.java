/*
 * Reads a project's fixed server settings from the manifest meta-data once, at construction; only
 * the project code, the sign-in and the refresh listener can change afterwards.
 */
package com.huawei.hiresearch.bridge.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.hiresearch.bridge.listeners.OnRefreshToken;
import com.huawei.hiresearch.bridge.model.authentication.SignIn;

import java.util.Locale;

import lombok.Getter;
import lombok.Setter;

/**
 * Settings of one project's bridge clients. The bridge server's base URL, the environment, the
 * user agent and the accept-language come from the app manifest's meta-data
 * ({@code <meta-data android:name="hiresearch.bridge.BASE_URL" android:value="http://host:port/"/>},
 * likewise {@code ENV}, {@code USER_AGENT}, {@code ACCEPT_LANGUAGE}); without them env is 0 (no
 * certificate pinning), the user agent the app's package name and the language the device's.
 * The sign-in and refresh listener, if set, are handed to the project's session manager.
 */
@Getter
public class BridgeConfig {
    private static final String PREFIX = "hiresearch.bridge.";

    @Setter
    private String projectCode = "";

    private final int env;

    private final String baseUrl;

    private final String userAgent;

    private final String acceptLanguage;

    @Setter
    private SignIn signIn;

    @Setter
    private OnRefreshToken onRefreshToken;

    public BridgeConfig(Context context) {
        Bundle metaData = null;
        // A missing package info is ignored and, like an app without meta-data, falls back to the
        // empty Bundle, so every lookup below returns its default instead of failing.
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (metaData == null) {
            metaData = Bundle.EMPTY;
        }
        // No default is given here, so baseUrl is null when the manifest lacks the entry.
        baseUrl = metaData.getString(PREFIX + "BASE_URL");
        env = metaData.getInt(PREFIX + "ENV", 0);
        userAgent = metaData.getString(PREFIX + "USER_AGENT", context.getPackageName());
        // toLanguageTag gives the BCP 47 form of the device locale at construction, for example
        // en-US; a later locale change is not picked up.
        acceptLanguage = metaData.getString(PREFIX + "ACCEPT_LANGUAGE", Locale.getDefault().toLanguageTag());
    }
}
