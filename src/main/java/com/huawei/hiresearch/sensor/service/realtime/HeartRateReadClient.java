/*
 * Streams heart rate readings from HiHealth Kit to the listeners held by RealTimeClient.
 * startReading registers a HiRealTimeListener whose updates are parsed from JSON into
 * HeartRateRealTimeData and passed to the data listener. stopReading asks the store to stop and
 * reports the outcome to the stop listener. Each callback reads the current listener under
 * listenerLock, so a listener replaced later is seen by the next callback.
 */
package com.huawei.hiresearch.sensor.service.realtime;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Strings;
import com.huawei.hihealthkit.data.store.HiHealthDataStore;
import com.huawei.hihealthkit.data.store.HiRealTimeListener;
import com.huawei.hiresearch.common.model.health.realtime.HeartRateRealTimeData;
import com.huawei.hiresearch.sensor.listener.RealTimeDataReadListener;
import com.huawei.hiresearch.sensor.listener.RealTimeDataStopListener;

public class HeartRateReadClient extends RealTimeClient<HeartRateRealTimeData> {


    /**
     * Guards reads of the inherited listener fields inside the store callbacks.
     */
    private final Object listenerLock = new Object();

    public HeartRateReadClient(Context context) {
        super(context);
    }

    @Override
    public void startReading() {
        HiHealthDataStore.startReadingHeartRate(context, new HiRealTimeListener() {
            @Override
            public void onResult(int code) {
                // Only failures are forwarded. A start result of 0 or 100000 produces no call, and
                // onError receives the raw code rather than the normalized one.
                if (!isSuccess(code)) {
                    RealTimeDataReadListener dataListener;
                    synchronized (listenerLock) {
                        // The data listener must be a RealTimeDataReadListener, or this cast
                        // throws.
                        dataListener = (RealTimeDataReadListener) HeartRateReadClient.this.dataListener;
                        if (dataListener != null) {
                            dataListener.onError(code, "HiHealthKit inner error!");
                        }
                    }
                }
            }

            @Override
            public void onChange(int headerCode, String dataJson) {
                RealTimeDataReadListener dataListener;
                HeartRateRealTimeData heartRateRealTimeData = null;
                // Normalized first, so 100000 reaches the listener as return code 0.
                headerCode = normalizeCode(headerCode);

                if (isSuccess(headerCode) && !Strings.isNullOrEmpty(dataJson)) {
                    heartRateRealTimeData = JSON.parseObject(dataJson, HeartRateRealTimeData.class);
                }
                // A failed update or empty JSON still produces a callback, carrying an empty data
                // object with only the return code set.
                heartRateRealTimeData = heartRateRealTimeData == null ? new HeartRateRealTimeData() : heartRateRealTimeData;
                heartRateRealTimeData.setReturnCode(headerCode);
                synchronized (listenerLock) {
                    dataListener = (RealTimeDataReadListener) HeartRateReadClient.this.dataListener;
                    if (dataListener != null) {
                        dataListener.onDataChange(heartRateRealTimeData);
                    }
                }
            }
        });
    }

    @Override
    public void stopReading() {
        HiHealthDataStore.stopReadingHeartRate(context, new HiRealTimeListener() {
            @Override
            public void onResult(int code) {
                synchronized (listenerLock) {
                    // The stop listener must be a RealTimeDataStopListener for this cast to
                    // succeed.
                    RealTimeDataStopListener dataStopListener = (RealTimeDataStopListener) HeartRateReadClient.this.stopListener;
                    if (dataStopListener != null) {
                        if (HeartRateReadClient.this.isSuccess(code)) {
                            dataStopListener.onSuccess();
                        } else {
                            dataStopListener.onError(code, "HiHealthKit inner error!");
                        }
                    }
                }

            }

            // Data updates arriving on the stop registration are ignored.
            @Override
            public void onChange(int code, String json) {
            }
        });
    }
}
