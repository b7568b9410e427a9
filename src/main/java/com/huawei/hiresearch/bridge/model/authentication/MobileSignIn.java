/*
 * Sign-in body with a phone and a verification code, sent to the auth API's mobile sign-in path.
 */
package com.huawei.hiresearch.bridge.model.authentication;

/**
 * Sign-in with a phone number and the verification code sent to it.
 */
public class MobileSignIn extends SignIn {
    private final String phone;

    private final String verifyCode;

    public MobileSignIn(String phone, String verifyCode) {
        this.phone = phone;
        this.verifyCode = verifyCode;
    }
}
