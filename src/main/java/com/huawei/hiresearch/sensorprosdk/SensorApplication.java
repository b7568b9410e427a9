/*
 * Static holder of one Context. getContext returns null until setContext runs, and a later
 * setContext replaces the stored value.
 */
package com.huawei.hiresearch.sensorprosdk;

import android.content.Context;

/**
 * Holds the application context given to SensorProManager.init.
 */
public class SensorApplication {
    private static Context context;

    private SensorApplication() {
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }
}
