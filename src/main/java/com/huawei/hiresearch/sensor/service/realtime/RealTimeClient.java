/*
 * Base for live HiHealth Kit readers: it holds a data listener and a stop listener, where setting
 * the first starts reading and setting the second stops it, and it gives subclasses one
 * success-code rule.
 */
package com.huawei.hiresearch.sensor.service.realtime;

import android.content.Context;

import com.huawei.hiresearch.common.model.base.RealTimeBase;
import com.huawei.hiresearch.sensor.listener.RealTimeListener;

public abstract class RealTimeClient<T extends RealTimeBase> {
    private static final String TAG = "c";
    protected Context context;

    private final Object lock = new Object();
    protected RealTimeListener dataListener;
    protected RealTimeListener stopListener;

    public RealTimeClient(Context context) {
        this.context = context;
    }

    /**
     * Stored before startReading so that callbacks arriving right away see it. Every call starts
     * reading again, even with null.
     */
    public void setDataListener(RealTimeListener dataListener) {
        synchronized (lock) {
            this.dataListener = dataListener;
        }
        startReading();
    }

    /**
     * Stored before stopReading, so the stop result reaches this listener.
     */
    public void setStopListener(RealTimeListener stopListener) {
        synchronized (lock) {
            this.stopListener = stopListener;
        }
        stopReading();

    }

    /**
     * True for 0 and 100000, false for anything else, for example 1.
     */
    public boolean isSuccess(int code) {
        return normalizeCode(code) == 0;
    }

    public int normalizeCode(int code) {
        int result = code;
        // 100000 is reported by HiHealth Kit as success
        if (result == 100000) {
            result = 0;
        }
        return result;
    }

    public abstract void startReading();

    public abstract void stopReading();
}
