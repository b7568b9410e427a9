/*
 * Stand-in for the health app kit's live-reading listener (com.huawei.hihealthkit), which no
 * registry serves: onResult answers the start or stop request, onChange carries each reading's JSON.
 */
package com.huawei.hihealthkit.data.store;

public interface HiRealTimeListener {
    void onResult(int code);

    void onChange(int code, String json);
}
