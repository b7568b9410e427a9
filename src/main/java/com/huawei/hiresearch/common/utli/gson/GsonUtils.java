/*
 * One default Gson instance, reused by every caller.
 */
package com.huawei.hiresearch.common.utli.gson;

import com.google.gson.Gson;

/**
 * The shared Gson instance.
 */
public class GsonUtils {
    public static final Gson GSON = new Gson();

    private GsonUtils() {
    }
}
