/*
 * Caches two yes/no answers from the licence service in static flags that start false, so a gated
 * check made before init has run, or after a negative answer, reads no.
 */
package com.huawei.hiresearch.sensorprosdk.utils;

import android.content.Context;

import com.huawei.hiresearch.licence.LicenceService;

/**
 * Licence gate of the SDK. SensorProManager.init asks the HiResearch licence service whether the
 * auth info licenses the app (verify) and whether its user joined a study (buildHiResearchAuth);
 * providers refuse gated calls with 120002 until the answers are yes.
 */
public class AuthValidUtils {
    private static final String TAG = "AuthValidUtils";

    /**
     * Volatile because the flags are written during init and read by provider calls on other
     * threads.
     */
    private static volatile boolean authValid = false;

    private static volatile boolean joinHiResearch = false;

    private AuthValidUtils() {
    }

    /**
     * Checks the auth info with the licence service and keeps the answer.
     *
     * @param context app context
     * @param authInfo HiResearch auth info
     */
    public static void verify(Context context, String authInfo) {
        // Each call overwrites the previous answer, so a later call with different auth info can
        // set the flag back to false.
        authValid = LicenceService.verify(context.getPackageName(), authInfo);
        LogUtils.info(TAG, "auth valid: " + authValid);
    }

    /**
     * Asks the licence service whether the user joined a study under the auth info and keeps the
     * answer.
     *
     * @param context app context
     * @param authInfo HiResearch auth info
     */
    public static void buildHiResearchAuth(Context context, String authInfo) {
        // Kept apart from authValid; a valid licence does not set this flag, and each is read
        // through its own getter.
        joinHiResearch = LicenceService.isJoined(context.getPackageName(), authInfo);
        LogUtils.info(TAG, "join HiResearch: " + joinHiResearch);
    }

    public static boolean isAuthValidStatus() {
        return authValid;
    }

    public static boolean isJoinHiResearchStatus() {
        return joinHiResearch;
    }
}
