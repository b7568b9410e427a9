/*
 * Immutable timeouts for the bridge's HTTP clients, all three given in one unit, plus fixed
 * request limits.
 */
package com.huawei.hiresearch.bridge.config;

import java.util.concurrent.TimeUnit;

import lombok.Getter;

/**
 * Timeouts and request limits of the bridge's HTTP clients. The limits are OkHttp's own defaults.
 */
@Getter
public class HttpClientConfig {
    private final long connectTimeout;

    private final long readTimeout;

    private final long writeTimeout;

    private final TimeUnit connectTimeoutUnit;

    private final TimeUnit readTimeoutUnit;

    private final TimeUnit writeTimeoutUnit;

    private final int maxRequests = 64;

    private final int maxRequestsPerHost = 5;

    /**
     * @param connectTimeout connect timeout
     * @param readTimeout read timeout
     * @param writeTimeout write timeout
     * @param unit unit of all three
     */
    public HttpClientConfig(long connectTimeout, long readTimeout, long writeTimeout, TimeUnit unit) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        // Each timeout has its own unit getter, but all share the one unit: new
        // HttpClientConfig(10, 30, 30, TimeUnit.SECONDS) means connect 10 s, read 30 s and write
        // 30 s.
        this.connectTimeoutUnit = unit;
        this.readTimeoutUnit = unit;
        this.writeTimeoutUnit = unit;
    }
}
