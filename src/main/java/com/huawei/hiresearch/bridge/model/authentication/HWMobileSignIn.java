/*
 * Sign-in body with the access token and the phone; the fields have no getters, so only the body's
 * serialization reads them.
 */
package com.huawei.hiresearch.bridge.model.authentication;

/**
 * Sign-in with a HUAWEI ID account and the phone number bound to it.
 */
public class HWMobileSignIn extends SignIn {
    private final String accessToken;

    private final String phone;

    public HWMobileSignIn(String accessToken, String phone) {
        this.accessToken = accessToken;
        this.phone = phone;
    }
}
