/*
 * Wraps a list of byte arrays in the public frames field, storing the given list object itself.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype;

import java.util.ArrayList;

public class FrameBatch {
    public ArrayList<byte[]> frames;

    public FrameBatch(ArrayList<byte[]> list, boolean reverse) {
        this.frames = list;
    }
}
