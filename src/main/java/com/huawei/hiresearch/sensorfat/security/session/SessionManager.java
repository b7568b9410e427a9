/*
 * Lazily created singleton with one hook, onPacketsReceived, which only logs. getInstance is
 * synchronized, so all callers share the instance.
 */
package com.huawei.hiresearch.sensorfat.security.session;

import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

/**
 * 老协议秤分包会话：两包数据到齐时得到通知
 */
public class SessionManager {
    private static final String TAG = "SessionManager";

    private static SessionManager instance;

    private SessionManager() {
    }

    /**
     * 获取实例
     *
     * @return SessionManager
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * 两包数据均已收到
     */
    public void onPacketsReceived() {
        LogUtils.info(TAG, "[Scale]: both packets received");
    }
}
