/*
 * Stand-in for the HiResearch platform's licence service, which no registry serves and for which
 * this project holds no key: the service that would check an app's auth info and whether its
 * user joined a study. Without the service and its key nothing can be verified, so it refuses
 * every request.
 */
package com.huawei.hiresearch.licence;

public class LicenceService {
    private LicenceService() {
    }

    /**
     * Whether the auth info licenses this app.
     *
     * @param packageName the app's package
     * @param authInfo the app's auth info
     * @return always false
     */
    public static boolean verify(String packageName, String authInfo) {
        return false;
    }

    /**
     * Whether the app's user joined a HiResearch study under this auth info.
     *
     * @param packageName the app's package
     * @param authInfo the app's auth info
     * @return always false
     */
    public static boolean isJoined(String packageName, String authInfo) {
        return false;
    }
}
