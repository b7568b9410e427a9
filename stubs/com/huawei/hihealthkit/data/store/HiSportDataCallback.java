/*
 * Stand-in for the health app kit's sport-data callback (com.huawei.hihealthkit), which no
 * registry serves: onResult answers the request, onDataChanged carries the sport state and data.
 */
package com.huawei.hihealthkit.data.store;

import android.os.Bundle;

public interface HiSportDataCallback {
    void onResult(int code);

    void onDataChanged(int sportState, Bundle data);
}
