/*
 * Drives a sport session through the real-time sport data channel and forwards its updates to a
 * RealTimeSportDataReadListener, logging each step through Logger. startReading subscribes with
 * startRealTimeSportData and starts a session with the fixed type 264. Each Bundle update is
 * copied into a SportRealtimeData and passed to onRunning. When the callback code differs from
 * lastState, it is also turned into a pause, stop or continue call. stopReading calls both
 * stopSport and stopRealTimeSportData, and each result goes to the same stop listener.
 */
package com.huawei.hiresearch.sensor.service.realtime;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.huawei.hihealth.listener.ResultCallback;
import com.huawei.hihealthkit.data.store.HiHealthDataStore;
import com.huawei.hihealthkit.data.store.HiSportDataCallback;
import com.huawei.hiresearch.common.convertor.Convert;
import com.huawei.hiresearch.common.log.Logger;
import com.huawei.hiresearch.common.model.sport.realtime.SportRealtimeData;
import com.huawei.hiresearch.common.utli.DateUtil;
import com.huawei.hiresearch.sensor.listener.RealTimeDataStopListener;
import com.huawei.hiresearch.sensor.listener.RealTimeSportDataReadListener;

public class SportRealTimeReadClient extends RealTimeClient<SportRealtimeData> {

    /**
     * Shared by every callback for listener reads and lastState updates.
     */
    private final Object listenerLock = new Object();
    /**
     * An initial 0 means a first update with code 0 is not treated as a state change.
     */
    private int lastState = 0;

    public SportRealTimeReadClient(Context context) {
        super(context);
    }

    @Override
    public void startReading() {
        /**
         * register to receive sport state change.
         */
        Logger.e("SportRealTimeReadClient", "start", "start \u2026\u2026\u2026\u2026");

        HiHealthDataStore.startRealTimeSportData(context, new HiSportDataCallback() {
            @Override
            public void onResult(int code) {
                Logger.e("SportRealTimeReadClient", "onResult", "" + code);
                // Only a failed subscription reaches the listener, with the unnormalized code.
                if (!isSuccess(code)) {
                    RealTimeSportDataReadListener dataListener;
                    synchronized (listenerLock) {
                        dataListener = (RealTimeSportDataReadListener) SportRealTimeReadClient.this.dataListener;
                        if (dataListener != null) {
                            dataListener.onError(code, "HiHealthKit inner error!    ");
                            Logger.e("SportRealTimeReadClient", "onResult", "listener.onError");
                        }
                    }
                }
            }

            @Override
            public void onDataChanged(int code, Bundle bundle) {
                // The whole bundle is serialized with fastjson for this log on every update,
                // including a null bundle.
                Logger.e("SportRealTimeReadClient", "onDataChanged", JSON.toJSONString(bundle));
                SportRealtimeData sportRealtimeData = new SportRealtimeData();
                sportRealtimeData.setReturnCode(code);
                // Replaced below when the bundle supplies a sportState.
                sportRealtimeData.setSportState(code);
                // A null bundle leaves every metric at its default and the timestamp unset.
                // Missing or unconvertible entries become 0; a missing sportState keeps the default.
                if (bundle != null) {
                    Integer distance = Convert.toInt(bundle.get("distance"));
                    sportRealtimeData.setDistance(distance == null ? 0 : distance);
                    Integer duration = Convert.toInt(bundle.get("duration"));
                    sportRealtimeData.setDuration(duration == null ? 0 : duration);
                    Integer heartRate = Convert.toInt(bundle.get("heartRate"));
                    sportRealtimeData.setHeartRate(heartRate == null ? 0 : heartRate);
                    Integer speed = Convert.toInt(bundle.get("speed"));
                    sportRealtimeData.setSpeed(speed == null ? 0 : speed);
                    // Local processing time, not a value read from the bundle.
                    sportRealtimeData.setTimeStamp(DateUtil.getUnixTimeByCalendar());

                    Integer calorie = Convert.toInt(bundle.get("calorie"));
                    sportRealtimeData.setCalorie(calorie == null ? 0 : calorie);

                    Integer pace = Convert.toInt(bundle.get("pace"));
                    sportRealtimeData.setPace(pace == null ? 0 : pace);

                    Integer sportState = Convert.toInt(bundle.get("sportState"));
                    // When the bundle has no convertible sportState, the callback code stays as
                    // the state.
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
                            (RealTimeSportDataReadListener) SportRealTimeReadClient.this.dataListener;
                    if (dataListener != null) {
                        Logger.e("SportRealTimeReadClient", "start onRunning", sportRealtimeData.toString());
                        dataListener.onRunning(sportRealtimeData);
                        // Compared on the callback code. Pause, stop or continue fires only when
                        // it differs from the previous update.
                        if (code != lastState) {

                            // Example: codes 3, 3, 1 give onContinue for the first (it differs
                            // from the initial 0), nothing for the second and onPause for the
                            // third.
                            notifyStateChange(code, dataListener);
                            Logger.e("SportRealTimeReadClient", "sendCallBack", "" + code);
                        }
                    }
                    // Set even when no listener is present, so a transition missed then is not
                    // replayed later.
                    lastState = code;
                }
            }
        });

        // Called right after the subscription request, without waiting for its onResult. Only a
        // failed start is reported, using the callback data as the message when it is a String.
        HiHealthDataStore.startSport(context, 264, new
                ResultCallback() {
                    @Override
                    public void onResult(int code, Object data) {
                        Logger.e("SportRealTimeReadClient", "startSport", code + " " + data);
                        RealTimeSportDataReadListener dataListener;
                        synchronized (listenerLock) {
                            dataListener =
                                    (RealTimeSportDataReadListener) SportRealTimeReadClient.this.dataListener;
                            if (dataListener != null) {
                                if (!isSuccess(code)) {
                                    if (data instanceof String) {
                                        dataListener.onError(code, (String) data);
                                        Logger.e("SportRealTimeReadClient", "startSport onError", "");
                                    } else {
                                        dataListener.onError(code, "HiHealth Kit inner error!");
                                        Logger.e("SportRealTimeReadClient", "startSport onError", "HiHealth Kit inner error!");
                                    }
                                }
                            }
                        }

                    }
                });
    }


    @Override
    public void stopReading() {
        Logger.e("SportRealTimeReadClient", "stop", " ");
        /**
         * stop the sport
         */
        HiHealthDataStore.stopSport(context, new ResultCallback() {
            @Override
            public void onResult(int code, Object data) {
                // Ends the session; its result goes to the stop listener.
                Logger.e("SportRealTimeReadClient", "stop", "" + code + data);
                synchronized (listenerLock) {
                    RealTimeDataStopListener dataStopListener =
                            (RealTimeDataStopListener) SportRealTimeReadClient.this.stopListener;
                    if (dataStopListener != null) {
                        if (SportRealTimeReadClient.this.isSuccess(code)) {
                            dataStopListener.onSuccess();
                            Logger.e("SportRealTimeReadClient", "stop onSuccess", "");
                        } else {
                            // Gets the raw code; a 100000 result counts as success and never
                            // reaches this branch.
                            dataStopListener.onError(code, "HiHealthKit inner error!");
                            Logger.e("SportRealTimeReadClient", "stop onError",
                                    "HiHealthKit inner error!");
                        }
                    }
                }
            }
        });

        /**
         * unregister the subscription of sport data changed
         */
        HiHealthDataStore.stopRealTimeSportData(context, new HiSportDataCallback() {
            // This result also goes to the stop listener, so one stopReading can give it two
            // calls, for example onSuccess from stopSport and onError from this unsubscribe.
            @Override
            public void onResult(int code) {
                synchronized (listenerLock) {
                    RealTimeDataStopListener dataStopListener =
                            (RealTimeDataStopListener) SportRealTimeReadClient.this.stopListener;
                    if (dataStopListener != null) {
                        if (SportRealTimeReadClient.this.isSuccess(code)) {
                            dataStopListener.onSuccess();
                        } else {
                            dataStopListener.onError(code, "HiHealthKit inner error!   ");
                        }
                    }
                }
            }

            @Override
            public void onDataChanged(int code, Bundle bundle) {
            }
        });
    }

    /**
     * Code 1 maps to onPause, 4 to onStop and 3 to onContinue. Any other changed code is only
     * recorded in lastState.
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
