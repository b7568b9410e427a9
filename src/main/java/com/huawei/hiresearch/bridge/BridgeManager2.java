/*
 * Keeps, per project code, one ApiClient whose session provider is a session manager that signs in
 * through that client's auth API and stores sessions in per-project preferences. init must run
 * before getInstance. After that, addStudyProject registers projects and getApiClient looks them
 * up by the same code. Each init replaces the instance and its map as a whole.
 */
package com.huawei.hiresearch.bridge;

import android.content.Context;

import com.huawei.hiresearch.bridge.a.a.a;
import com.huawei.hiresearch.bridge.config.BridgeConfig;
import com.huawei.hiresearch.bridge.config.HttpClientConfig;
import com.huawei.hiresearch.bridge.rest.ApiClient;
import com.huawei.hiresearch.bridge.rest.UserSessionInfoManager;
import com.huawei.hiresearch.common.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one {@link ApiClient} for each research project, with its session manager set up.
 */
public class BridgeManager2 {
    private static final String TAG = BridgeManager2.class.getSimpleName();

    private static BridgeManager2 instance;

    private final Context context;

    /**
     * A concurrent map, so projects can be added and looked up from different threads; a null
     * project code on put or get throws NullPointerException.
     */
    private final Map<String, ApiClient> apiClients = new ConcurrentHashMap<>();

    private BridgeManager2(Context context) {
        // Only the application context is held, so the manager never keeps a caller's Activity
        // alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Creates the manager; each call replaces the one before.
     *
     * @param context app context
     */
    public static void init(Context context) {
        // A second init drops every client added through the previous instance.
        instance = new BridgeManager2(context);
    }

    /**
     * @return the manager
     * @throws IllegalStateException if {@link #init(Context)} is not called beforehand
     */
    public static BridgeManager2 getInstance() {
        if (instance == null) {
            throw new IllegalStateException("HiResearch BridgeManager2 has not been initialized. Call init(Context)");
        }
        return instance;
    }

    /**
     * Adds a project: builds its ApiClient and a session manager signing in through the auth API,
     * with the config's sign-in and refresh listener, storing its session for the project.
     */
    public void addStudyProject(HttpClientConfig httpClientConfig, BridgeConfig bridgeConfig) {
        // The client is built first because the session manager needs its auth-API client; adding
        // a project again under the same code replaces the earlier client.
        ApiClient apiClient = new ApiClient(bridgeConfig, httpClientConfig);
        UserSessionInfoManager manager = new UserSessionInfoManager(
                apiClient.getClient(com.huawei.hiresearch.bridge.rest.a.a.class), bridgeConfig.getSignIn());
        manager.setUserAccountDao(new a(context, bridgeConfig.getProjectCode()));
        manager.setOnRefreshToken(bridgeConfig.getOnRefreshToken());
        apiClient.setSessionProvider(manager);
        apiClients.put(bridgeConfig.getProjectCode(), apiClient);
        Logger.i(TAG, "addStudyProject", "project " + bridgeConfig.getProjectCode() + " at " + bridgeConfig.getBaseUrl());
    }

    /**
     * @param projectCode code of a project added before
     * @return its ApiClient, or null
     */
    public ApiClient getApiClient(String projectCode) {
        return apiClients.get(projectCode);
    }
}
