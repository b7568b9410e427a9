/*
 * Callback that ThreadManager runs on the dying thread, after a replacement of the same name has
 * already been started.
 */
package com.huawei.hiresearch.sensorprosdk.thread;

/**
 * Told when a shared thread died of an uncaught exception and was replaced
 * (ThreadManager.registerException).
 */
public interface SensorProCrashHandler {
    void handleException();
}
