/*
 * Holds the sensor SDK's context and config in one process-wide instance: init creates it and
 * logs, and getInstance hands it out or throws until init has run. Each init replaces the
 * instance, so any earlier config is dropped.
 */
package com.huawei.hiresearch.sensor;

import android.content.Context;

import com.huawei.hiresearch.common.log.Logger;
import com.huawei.hiresearch.sensor.config.SensorConfig;

/**
 * Entry of the sensor SDK, which reads the health app's data through its kit.
 */
public class SensorManager {
    private static final String TAG = "SensorManager";

    private static SensorManager instance;

    private final Context context;

    private final SensorConfig config;

    private SensorManager(Context context, SensorConfig config) {
        // Unlike BridgeManager2, the context is kept as passed rather than reduced to the
        // application context, so pass the Application.
        this.context = context;
        this.config = config;
    }

    /**
     * Gets the SensorManager.
     *
     * @return SensorManager for singleton
     * @throws IllegalStateException if {@link #init(Context, SensorConfig)} is not called beforehand
     */
    public static SensorManager getInstance() throws IllegalStateException {
        if (instance == null) {
            throw new IllegalStateException("HiResearch SensorManager has not been initialized. Call init(Context, SensorConfig)"
                    + " in your Application#onCreate()");
        }
        return instance;
    }

    /**
     * Initializes the SensorManager; each call replaces the instance.
     *
     * @param context application context
     * @param config sensor config
     */
    public static void init(Context context, SensorConfig config) {
        // There is no null check; a null context or config is stored as given.
        instance = new SensorManager(context, config);
        Logger.i(TAG, "init", "sensor sdk initialized.");
    }
}
