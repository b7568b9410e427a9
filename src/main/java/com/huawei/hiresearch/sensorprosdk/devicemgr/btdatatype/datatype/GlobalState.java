/*
 * Keeps one int in a static field, so every caller shares the same value, whatever instance they
 * use.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype;

public class GlobalState {

    private static int state;

    public GlobalState() {
    }


    public static void setState(int state) {
        GlobalState.state = state;
    }


}
