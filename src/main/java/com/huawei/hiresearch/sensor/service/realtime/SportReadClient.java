/*
 * Runs a sport session of the type given at construction and forwards its live data to a
 * RealTimeSportDataReadListener. startReading subscribes to sport data changes and then starts the
 * session without waiting for the subscription result. Each update goes through dispatchSportData,
 * which copies the bundle into a SportRealtimeData and calls onRunning. When the callback code
 * changes, it also calls onPause, onStop or onContinue, with lastState carrying the previous code
 * between updates. stopReading stops the session, reports that result to the stop listener and
 * drops the subscription.
 */
package com.huawei.hiresearch.sensor.service.realtime;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hihealth.listener.ResultCallback;
import com.huawei.hihealthkit.data.store.HiHealthDataStore;
import com.huawei.hihealthkit.data.store.HiSportDataCallback;
import com.huawei.hiresearch.common.convertor.Convert;
import com.huawei.hiresearch.common.model.sport.realtime.SportRealtimeData;
import com.huawei.hiresearch.common.utli.DateUtil;
import com.huawei.hiresearch.sensor.listener.RealTimeDataStopListener;
import com.huawei.hiresearch.sensor.listener.RealTimeSportDataReadListener;

public class SportReadClient extends RealTimeClient<SportRealtimeData> {
    private final String tag = "SportReadClient";
    /**
     * Guards listener reads and lastState updates in the store callbacks.
     */
    private final Object listenerLock = new Object();
    /**
     * Starts at 0, so a first update with code 0 triggers no state callback.
     */
    private int lastState = 0;
    private int sportType;

    public SportReadClient(Context context, int sportType) {
        super(context);
        this.sportType = sportType;
    }

    @Override
    public void startReading() {
        /**
         * register to receive sport state change.
         */
        HiHealthDataStore.registerSportData(context, new HiSportDataCallback() {
            @Override
            public void onResult(int code) {
                // Only a failed registration reaches the listener; the code passed is not
                // normalized.
                if (!isSuccess(code)) {
                    RealTimeSportDataReadListener dataListener;
                    synchronized (listenerLock) {
                        dataListener = (RealTimeSportDataReadListener) SportReadClient.this.dataListener;
                        if (dataListener != null) {
                            dataListener.onError(code, "HiHealth Kit inner error!");
                        }
                    }
                }
            }

            @Override
            public void onDataChanged(int code, Bundle bundle) {
                dispatchSportData(code, bundle);
            }
        });

        // The session start is reported only on failure. When the callback data is a String, it
        // becomes the error message.
        HiHealthDataStore.startSport(context, sportType, new ResultCallback() {

            @Override
            public void onResult(int code, Object data) {
                RealTimeSportDataReadListener dataListener;
                synchronized (listenerLock) {
                    dataListener = (RealTimeSportDataReadListener) SportReadClient.this.dataListener;
                    if (dataListener != null) {
                        if (!isSuccess(code)) {
                            if (data instanceof String) {
                                dataListener.onError(code, (String) data);
                            } else {
                                dataListener.onError(code, "HiHealth Kit inner error!");
                            }
                        }
                    }
                }

            }
        });
    }

    private void dispatchSportData(int code, Bundle bundle) {
        SportRealtimeData sportRealtimeData = new SportRealtimeData();
        sportRealtimeData.setReturnCode(code);
        // Starts as the callback code; a sportState value in the bundle overwrites it below.
        sportRealtimeData.setSportState(code);
        // With a null bundle, only returnCode and sportState are set and the timestamp stays
        // unset. Missing or unconvertible keys become 0 (0.0 for altitude and totalDescent); a
        // missing sportState keeps the callback code.
        if (bundle != null) {
            Integer distance = Convert.toInt(bundle.get("distance"));
            sportRealtimeData.setDistance(distance == null ? 0 : distance);
            Integer duration = Convert.toInt(bundle.get("duration"));
            sportRealtimeData.setDuration(duration == null ? 0 : duration);
            Integer heartRate = Convert.toInt(bundle.get("heartRate"));
            sportRealtimeData.setHeartRate(heartRate == null ? 0 : heartRate);
            Integer speed = Convert.toInt(bundle.get("speed"));
            sportRealtimeData.setSpeed(speed == null ? 0 : speed);
            // The timestamp is the local time when the update is processed, not a bundle value.
            sportRealtimeData.setTimeStamp(DateUtil.getUnixTimeByCalendar());

            Integer calorie = Convert.toInt(bundle.get("calorie"));
            sportRealtimeData.setCalorie(calorie == null ? 0 : calorie);

            Integer pace = Convert.toInt(bundle.get("pace"));
            sportRealtimeData.setPace(pace == null ? 0 : pace);

            Integer sportState = Convert.toInt(bundle.get("sportState"));
            sportRealtimeData.setSportState(sportState == null ? code : sportState);

            Double altitude = Convert.toDouble(bundle.get("altitude"));
            sportRealtimeData.setAltitude(altitude == null ? 0.0D : altitude);

            Integer totalSteps = Convert.toInt(bundle.get("totalSteps"));
            sportRealtimeData.setTotalSteps(totalSteps == null ? 0 : totalSteps);

            Integer stepRate = Convert.toInt(bundle.get("stepRate"));
            sportRealtimeData.setStepRate(stepRate == null ? 0 : stepRate);

            Integer totalCreep = Convert.toInt(bundle.get("totalCreep"));
            sportRealtimeData.setTotalCreep(totalCreep == null ? 0 : totalCreep);

            Float totalDescent = Convert.toFloat(bundle.get("totalDescent"));
            sportRealtimeData.setTotalDescent(totalDescent == null ? 0.0F : totalDescent);
        }
        synchronized (listenerLock) {
            RealTimeSportDataReadListener dataListener =
                    (RealTimeSportDataReadListener) SportReadClient.this.dataListener;
            if (dataListener != null) {
                dataListener.onRunning(sportRealtimeData);
                // A change is judged by the callback code, not by the bundle's sportState. The
                // state callback follows onRunning for the same update.
                if (code != lastState) {
                    // Example: successive codes 0, 1, 1, 3, 4 give no state call, then onPause,
                    // nothing, onContinue and onStop.
                    notifyStateChange(code, dataListener);
                }
            }
            // Updated even when no data listener is set, so a change that happened without a
            // listener is not reported once one is set.
            this.lastState = code;
        }
    }

    @Override
    public void stopReading() {
        /**
         * stop the sport and unregister the subscription of sport data changed
         */
        HiHealthDataStore.stopSport(context, new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                synchronized (listenerLock) {
                    RealTimeDataStopListener dataStopListener =
                            (RealTimeDataStopListener) SportReadClient.this.stopListener;
                    if (dataStopListener != null) {
                        if (SportReadClient.this.isSuccess(code)) {
                            dataStopListener.onSuccess();
                        } else {
                            // Receives the raw code; a result of 100000 counts as success and
                            // never reaches here.
                            dataStopListener.onError(code, "HiHealthKit inner error!");
                        }
                    }
                }
            }
        });
        // The unregister callbacks are empty, so only the stopSport result reaches the stop
        // listener.
        HiHealthDataStore.unregisterSportData(context, new HiSportDataCallback() {
            @Override
            public void onDataChanged(int code, Bundle bundle) {
            }

            @Override
            public void onResult(int code) {
            }
        });
    }

    /**
     * Maps code 1 to onPause, 4 to onStop and 3 to onContinue. Any other changed code is recorded
     * in lastState but calls nothing.
     */
    private void notifyStateChange(int code, RealTimeSportDataReadListener dataListener) {
        if (code == 1) {
            dataListener.onPause();
        } else if (code == 4) {
            dataListener.onStop();
        } else if (code == 3) {
            dataListener.onContinue();
        }
    }

}
