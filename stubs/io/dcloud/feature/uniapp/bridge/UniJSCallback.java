/*
 * Stand-in for the uni-app host SDK's JS callback (io.dcloud.feature.uniapp), which no registry
 * serves: the host hands one in for each callback argument of a JS call.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Answers the JS call once; the callback is released afterwards. */
    void invoke(Object data);

    /** Answers the JS call and keeps the callback for later answers. */
    void invokeAndKeepAlive(Object data);
}
