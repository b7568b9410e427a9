/*
 * Callback pair that a project's BridgeConfig hands to its session manager.
 */
package com.huawei.hiresearch.bridge.listeners;

/**
 * Told when UserSessionInfoManager has refreshed a session, or when the refresh was refused
 * because the user must consent first.
 */
public interface OnRefreshToken {
    void onSuccess();

    void onFailure();
}
