package com.huawei.hiresearch.bridge.model.authentication;

/**
 * Base of the sign-in forms that UserSessionInfoManager sends to the bridge server.
 */
public abstract class SignIn {
}
