/*
 * Sign-in body with only the access token, sent to the auth API's hw sign-in path.
 */
package com.huawei.hiresearch.bridge.model.authentication;

/**
 * Sign-in with a HUAWEI ID account: the access token the account login gave.
 */
public class HWSignIn extends SignIn {
    private final String accessToken;

    public HWSignIn(String accessToken) {
        this.accessToken = accessToken;
    }
}
