/*
 * Gates Log output on one static flag: the quiet levels check it on every call, while warn and
 * error skip the check.
 */
package com.huawei.hiresearch.sensorprosdk.utils;

import android.util.Log;

/**
 * Wrapper of android.util.Log with a debug switch. debug, info and verbose lines are written only
 * while the switch is on (SensorProManager.setDebugLog); warn and error lines always are.
 */
public class LogUtils {
    /**
     * Volatile so a switch change is seen by all threads; off until setOpen(true).
     */
    private static volatile boolean open = false;

    private LogUtils() {
    }

    /**
     * Resets the switch to off; SensorProManager.init calls it.
     */
    public static void init() {
        // Calling init after setOpen(true) turns output off again.
        open = false;
    }

    /**
     * Turns debug, info and verbose output on or off.
     *
     * @param isOpen switch
     */
    public static void setOpen(boolean isOpen) {
        open = isOpen;
    }

    public static void debug(String tag, String msg) {
        if (open) {
            Log.d(tag, msg);
        }
    }

    /**
     * Writes the message parts joined; with no parts the first argument is the whole line.
     *
     * @param tag tag, or the message when no parts follow
     * @param msgs message parts
     */
    public static void info(String tag, Object... msgs) {
        if (open) {
            // With no parts, info("text") logs "text" under the tag SensorPro; with parts,
            // info(TAG, "a", 1) logs "a1" under TAG.
            Log.i(msgs.length == 0 ? "SensorPro" : tag, msgs.length == 0 ? tag : join(msgs));
        }
    }

    public static void verbose(String tag, String msg) {
        if (open) {
            Log.v(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String... msgs) {
        Log.e(tag, join(msgs));
    }

    /**
     * Plain concatenation with no separator; a null part is appended as the text null.
     */
    private static String join(Object[] msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object msg : msgs) {
            sb.append(msg);
        }
        return sb.toString();
    }
}
