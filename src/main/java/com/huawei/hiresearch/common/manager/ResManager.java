/*
 * Fixed table from result codes to message text, filled once when the class loads and only read
 * after that.
 */
package com.huawei.hiresearch.common.manager;

import android.util.SparseArray;

/**
 * Messages for the result codes of the HiResearch SDKs.
 */
public class ResManager {
    private static final SparseArray<String> MESSAGES = new SparseArray<>();

    static {
        MESSAGES.put(0, "success");
        MESSAGES.put(4401, "failed to refresh the user session");
        MESSAGES.put(6701, "no such HiHealthDataStore method");
        MESSAGES.put(6703, "data class has no KitDataSample annotation");
    }

    private ResManager() {
    }

    /**
     * Gets the message of a result code.
     *
     * @param code result code
     * @return its message, or "unknown error" for a code without one
     */
    public static String getString(int code) {
        // SparseArray.get with a default returns that default for a code it lacks, so getString(1)
        // yields unknown error.
        return MESSAGES.get(code, "unknown error");
    }
}
