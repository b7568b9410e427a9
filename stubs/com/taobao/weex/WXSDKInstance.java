/*
 * Stand-in for the weex SDK's page instance (com.taobao.weex), which no registry serves: it
 * hands its modules the page's context, the host's activity.
 */
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
