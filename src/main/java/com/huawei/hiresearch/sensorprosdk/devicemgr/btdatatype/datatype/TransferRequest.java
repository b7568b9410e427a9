/*
 * Public mutable fields describing a byte transfer; notify and encrypted default to true,
 * cancelled to false, count to 0 and payload to null.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype;

public class TransferRequest {
    public byte[] payload;
    public int count;
    public boolean cancelled = false;
    public boolean notify = true;

    public boolean encrypted = true;
}
