package com.huawei.hiresearch.sensorfat.devicemgr.callback;

/**
 * Fat Scale connection state callback
 *
 */
public interface StateCallback {
    /**
     * on state callback
     *
     * @param state state
     */
    void onState(int state);
};
