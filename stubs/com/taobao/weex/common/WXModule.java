/*
 * Stand-in for the weex SDK's module base (com.taobao.weex), which no registry serves: the host
 * sets mWXSDKInstance and forwards the page's activity lifecycle.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    /** The page instance this module belongs to, set by the host. */
    public WXSDKInstance mWXSDKInstance;

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityResume() {
    }

    public void onActivityDestroy() {
    }
}
