package com.huawei.hiresearch.sensorfat.devicemgr.datatype.model;

/**
 * device state holder.
 *
 */
public class StateHolder {
    /**
     * STATE
     */
    private static int state = 0;

    /**
     * set state
     *
     * @param state state
     */
    public static void setState(int state) {
        // The field is static, so one value is shared by the whole process.
        StateHolder.state = state;
    }
}
