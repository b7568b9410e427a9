/*
 * Callbacks for a live sport session: onRunning for each data update, onPause, onContinue and
 * onStop for state changes, and onError for a failed start.
 */
package com.huawei.hiresearch.sensor.listener;

import com.huawei.hiresearch.common.model.sport.realtime.SportRealtimeData;

/**
 * Hears a sport session: its live data and its state changes.
 */
public interface RealTimeSportDataReadListener extends RealTimeListener {
    /**
     * The session could not be started.
     */
    void onError(int code, String message);

    /**
     * Live data of the session.
     */
    void onRunning(SportRealtimeData data);

    void onPause();

    void onStop();

    void onContinue();
}
