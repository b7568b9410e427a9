/*
 * Stores one project's session as JSON under a single key in a private preferences file named
 * after the project code; a writes the session and b removes it.
 */
package com.huawei.hiresearch.bridge.a.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.hiresearch.bridge.model.authentication.UserSessionInfo;
import com.huawei.hiresearch.common.utli.gson.GsonUtils;

/**
 * Keeps the session of one project in the app's shared preferences.
 */
public class a {
    private static final String KEY = "session";

    private final SharedPreferences preferences;

    public a(Context context, String projectCode) {
        // Project code p1 gives the file bridge_session_p1, so projects with different codes never
        // share a stored session.
        preferences = context.getSharedPreferences("bridge_session_" + projectCode, Context.MODE_PRIVATE);
    }

    /**
     * Stores the session.
     */
    public void a(UserSessionInfo session) {
        preferences.edit().putString(KEY, GsonUtils.GSON.toJson(session)).apply();
    }

    /**
     * Clears the stored session.
     */
    public void b() {
        preferences.edit().remove(KEY).apply();
    }
}
