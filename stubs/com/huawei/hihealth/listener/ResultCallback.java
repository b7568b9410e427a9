/*
 * Stand-in for the health app kit's result callback (com.huawei.hihealth), a host program's kit
 * that no registry serves: it answers a request once with a result code and its data.
 */
package com.huawei.hihealth.listener;

public interface ResultCallback {
    void onResult(int code, Object data);
}
