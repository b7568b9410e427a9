/*
 * Streams RR interval readings from HiHealth Kit to the listeners held by RealTimeClient.
 * startReading registers a HiRealTimeListener that turns each JSON update into RRIRealTimeData for
 * the data listener and reports failed starts. stopReading asks the store to stop and reports the
 * result to the stop listener. Listeners are looked up under listenerLock on every callback, not
 * captured at registration.
 */
package com.huawei.hiresearch.sensor.service.realtime;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Strings;
import com.huawei.hihealthkit.data.store.HiHealthDataStore;
import com.huawei.hihealthkit.data.store.HiRealTimeListener;
import com.huawei.hiresearch.common.model.health.realtime.RRIRealTimeData;
import com.huawei.hiresearch.sensor.listener.RealTimeDataReadListener;
import com.huawei.hiresearch.sensor.listener.RealTimeDataStopListener;

public class RRIReadClient extends RealTimeClient<RRIRealTimeData> {

    /**
     * Serializes access to the inherited listener fields from the store callbacks.
     */
    private final Object listenerLock = new Object();

    public RRIReadClient(Context context) {
        super(context);
    }

    @Override
    public void startReading() {
        HiHealthDataStore.startReadingRri(context, new HiRealTimeListener() {
            @Override
            public void onResult(int code) {
                // A successful registration is silent; a failure is forwarded with the
                // unnormalized code.
                if (!isSuccess(code)) {
                    RealTimeDataReadListener dataListener;
                    synchronized (listenerLock) {
                        // Requires the data listener to be a RealTimeDataReadListener; any other
                        // type fails this cast.
                        dataListener = (RealTimeDataReadListener) RRIReadClient.this.dataListener;
                        if (dataListener != null) {
                            dataListener.onError(code, "HiHealthKit inner    error!");
                        }
                    }
                }
            }

            @Override
            public void onChange(int headerCode, String dataJson) {
                RealTimeDataReadListener dataListener;
                RRIRealTimeData rriRealTimeData = null;
                // A header code of 100000 becomes 0 before the success check and before it is
                // stored on the data.
                headerCode = normalizeCode(headerCode);

                if (isSuccess(headerCode) && !Strings.isNullOrEmpty(dataJson)) {
                    rriRealTimeData = JSON.parseObject(dataJson, RRIRealTimeData.class);
                }
                // When parsing is skipped, the listener still gets an RRIRealTimeData whose only
                // set field is the return code.
                rriRealTimeData = rriRealTimeData == null ? new RRIRealTimeData() : rriRealTimeData;
                rriRealTimeData.setReturnCode(headerCode);
                synchronized (listenerLock) {
                    dataListener = (RealTimeDataReadListener) RRIReadClient.this.dataListener;
                    if (dataListener != null) {
                        dataListener.onDataChange(rriRealTimeData);
                    }
                }
            }
        });
    }

    @Override
    public void stopReading() {
        HiHealthDataStore.stopReadingRri(context, new HiRealTimeListener() {
            @Override
            public void onResult(int code) {
                synchronized (listenerLock) {
                    // Requires the stop listener to be a RealTimeDataStopListener.
                    RealTimeDataStopListener dataStopListener = (RealTimeDataStopListener) RRIReadClient.this.stopListener;
                    if (dataStopListener != null) {
                        if (RRIReadClient.this.isSuccess(code)) {
                            dataStopListener.onSuccess();
                        } else {
                            dataStopListener.onError(code,
                                "HiHealthKit inner error!      ");
                        }
                    }
                }
            }

            // Updates delivered on the stop registration are dropped.
            @Override
            public void onChange(int code, String json) {
            }
        });
    }
}
