/*
 * Thin wrapper over android.util.Log that puts the calling method's name before each message:
 * Logger.i("X", "init", "ok") logs "init: ok" under tag X.
 */
package com.huawei.hiresearch.common.log;

import android.util.Log;

/**
 * Logging of the HiResearch SDKs: each line names the tag, then the method, then the message.
 */
public class Logger {
    /**
     * Private constructor; only the static methods are used.
     */
    private Logger() {
    }

    /**
     * Logs at info level.
     */
    public static void i(String tag, String method, String msg) {
        Log.i(tag, method + ": " + msg);
    }

    /**
     * Logs at debug level.
     */
    public static void d(String tag, String method, String msg) {
        Log.d(tag, method + ": " + msg);
    }

    /**
     * Logs at error level.
     */
    public static void e(String tag, String method, String msg) {
        Log.e(tag, method + ": " + msg);
    }

    /**
     * Logs at error level with the throwable's stack trace.
     */
    public static void e(String tag, String method, String msg, Throwable t) {
        Log.e(tag, method + ": " + msg, t);
    }
}
