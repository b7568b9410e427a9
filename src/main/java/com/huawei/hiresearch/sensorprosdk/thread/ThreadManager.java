/*
 * Keeps one lazily started HandlerThread per fixed name and hands the same instance to every
 * caller, so work posted under one name runs in order on one looper. All map access goes through
 * the instance lock. When a thread dies, its uncaught-exception hook drops the dead entry, starts
 * a fresh thread under the same name and only then runs the crash callback.
 */
package com.huawei.hiresearch.sensorprosdk.thread;

import android.os.HandlerThread;

import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's shared, started HandlerThreads: send, receive, common work and raw data. A thread
 * that dies of an uncaught exception is replaced by a new one of the same name, and the handler
 * registered for that name is told.
 */
public class ThreadManager {
    private static final String TAG = "ThreadManager";

    private static final ThreadManager INSTANCE = new ThreadManager();

    /**
     * Live thread per name; an entry leaves the map only when its thread crashes.
     */
    private final Map<String, HandlerThread> threads = new HashMap<>();

    private final Map<String, SensorProCrashHandler> crashHandlers = new HashMap<>();

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public HandlerThread getSendHandlerThread() {
        return getThread("SensorProSend");
    }

    public HandlerThread getRecDataHandlerThread() {
        return getThread("SensorProRecData");
    }

    public HandlerThread getSensorProCommonThread() {
        return getThread("SensorProCommon");
    }

    public HandlerThread getRawDataHandlerThread() {
        return getThread("SensorProRawData");
    }

    /**
     * Registers the handler told after the named thread crashed and was replaced.
     *
     * @param threadName thread name, e.g. "SensorProCommon"
     * @param handler crash handler
     */
    public synchronized void registerException(String threadName, SensorProCrashHandler handler) {
        // One handler per thread name; registering again for the same name replaces the earlier
        // handler.
        crashHandlers.put(threadName, handler);
    }

    private synchronized HandlerThread getThread(String name) {
        HandlerThread thread = threads.get(name);
        // The first request for a name creates and starts the thread; later requests get that same
        // started thread until it crashes.
        if (thread == null) {
            thread = new HandlerThread(name);
            // The hook runs on the dying thread itself and captures the name, not the thread, so
            // the replacement is found by name.
            thread.setUncaughtExceptionHandler((dead, ex) -> onCrash(name, ex));
            thread.start();
            threads.put(name, thread);
        }
        return thread;
    }

    private void onCrash(String name, Throwable ex) {
        LogUtils.error(TAG, "thread " + name + " crashed: " + ex);
        SensorProCrashHandler handler;
        synchronized (this) {
            // The dead entry must be removed first, otherwise getThread would hand back the dead
            // thread instead of making a new one.
            threads.remove(name);
            handler = crashHandlers.get(name);
        }
        // The replacement starts before the handler runs, so a handler that fetches the thread by
        // name gets the live one; the handler is called outside the lock, so the manager's lock is
        // not held while it runs.
        getThread(name);
        if (handler != null) {
            handler.handleException();
        }
    }
}
