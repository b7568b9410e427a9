/*
 * Immutable sensor SDK settings; the timeout is fixed at construction and has no getter.
 */
package com.huawei.hiresearch.sensor.config;

/**
 * Configuration of the sensor SDK.
 */
public class SensorConfig {
    /**
     * The value ResearchStack gives (60000); no client reads it.
     */
    private final int timeout;

    public SensorConfig(int timeout) {
        this.timeout = timeout;
    }
}
