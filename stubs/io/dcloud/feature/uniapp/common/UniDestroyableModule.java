/*
 * Stand-in for the uni-app host SDK's module base (io.dcloud.feature.uniapp), which no registry
 * serves: a module that the host destroys with its page.
 */
package io.dcloud.feature.uniapp.common;

import com.taobao.weex.common.WXModule;

public abstract class UniDestroyableModule extends WXModule {
    /** Called by the host when the module's page goes away. */
    public abstract void destroy();
}
