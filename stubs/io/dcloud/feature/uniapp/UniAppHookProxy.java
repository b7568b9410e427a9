/*
 * Stand-in for the uni-app host SDK's application hook (io.dcloud.feature.uniapp), which no
 * registry serves: only the members this plug-in implements. The host calls them at app start.
 */
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    /** Called by the host for each of the app's sub-processes. */
    void onSubProcessCreate(Application application);

    /** Called by the host in the main process when the application is created. */
    void onCreate(Application application);
}
