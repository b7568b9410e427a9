/*
 * Stand-in for the health app kit's data store (com.huawei.hihealthkit), through which apps reach
 * the health app (a host program this machine lacks; no registry serves the kit). Only the members
 * the sensor clients call, plus what stands in for the health app and its paired wearable:
 * deliverHeartRate/deliverRri/deliverSportData hand a run's readings to the registered listeners,
 * saveSample stores a sample that execQuery then answers. Everything is answered on the calling
 * thread. Result codes: 100000 success for live readings and sport data, 0 for ResultCallback,
 * the sample type for a successful query; 2 a bad query, 3 a request in the wrong state.
 */
package com.huawei.hihealthkit.data.store;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hihealth.listener.ResultCallback;
import com.huawei.hihealthkit.HiHealthDataQuery;
import com.huawei.hihealthkit.HiHealthDataQueryOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HiHealthDataStore {
    private static final int REALTIME_SUCCESS = 100000;
    private static final int SUCCESS = 0;
    private static final int ERR_PARAM = 2;
    private static final int ERR_STATE = 3;

    private static HiRealTimeListener heartRateListener;
    private static HiRealTimeListener rriListener;
    private static final List<HiSportDataCallback> SPORT_CALLBACKS = new ArrayList<>();
    private static boolean sportRunning;
    private static final Map<Integer, List<JSONObject>> SAMPLES = new HashMap<>();

    private HiHealthDataStore() {
    }

    public static void startReadingHeartRate(Context context, HiRealTimeListener listener) {
        if (heartRateListener != null) {
            listener.onResult(ERR_STATE);
            return;
        }
        heartRateListener = listener;
        listener.onResult(REALTIME_SUCCESS);
    }

    public static void stopReadingHeartRate(Context context, HiRealTimeListener listener) {
        listener.onResult(heartRateListener == null ? ERR_STATE : REALTIME_SUCCESS);
        heartRateListener = null;
    }

    public static void startReadingRri(Context context, HiRealTimeListener listener) {
        if (rriListener != null) {
            listener.onResult(ERR_STATE);
            return;
        }
        rriListener = listener;
        listener.onResult(REALTIME_SUCCESS);
    }

    public static void stopReadingRri(Context context, HiRealTimeListener listener) {
        listener.onResult(rriListener == null ? ERR_STATE : REALTIME_SUCCESS);
        rriListener = null;
    }

    public static void registerSportData(Context context, HiSportDataCallback callback) {
        SPORT_CALLBACKS.add(callback);
        callback.onResult(REALTIME_SUCCESS);
    }

    public static void unregisterSportData(Context context, HiSportDataCallback callback) {
        callback.onResult(SPORT_CALLBACKS.isEmpty() ? ERR_STATE : REALTIME_SUCCESS);
        SPORT_CALLBACKS.clear();
    }

    public static void startRealTimeSportData(Context context, HiSportDataCallback callback) {
        registerSportData(context, callback);
    }

    public static void stopRealTimeSportData(Context context, HiSportDataCallback callback) {
        unregisterSportData(context, callback);
    }

    public static void startSport(Context context, int sportType, ResultCallback callback) {
        if (sportRunning) {
            callback.onResult(ERR_STATE, "a sport is already running");
            return;
        }
        sportRunning = true;
        callback.onResult(SUCCESS, null);
    }

    /**
     * Ends the running sport: registered callbacks get state 4 (stopped), then the caller its result.
     */
    public static void stopSport(Context context, ResultCallback callback) {
        if (!sportRunning) {
            callback.onResult(ERR_STATE, "no sport is running");
            return;
        }
        sportRunning = false;
        Bundle stopped = new Bundle();
        stopped.putInt("sportState", 4);
        deliverSportData(stopped);
        callback.onResult(SUCCESS, null);
    }

    /**
     * Answers the samples of the query's type whose "startTime" lies in its window, paged by its option.
     */
    public static void execQuery(Context context, HiHealthDataQuery query, int callerId, ResultCallback callback) {
        if (query == null || query.getStartTime() > query.getEndTime()) {
            callback.onResult(ERR_PARAM, "bad query");
            return;
        }
        final HiHealthDataQueryOption option = query.getOption();
        List<JSONObject> found = new ArrayList<>();
        List<JSONObject> stored = SAMPLES.get(query.getSampleType());
        for (JSONObject sample : stored == null ? new ArrayList<JSONObject>() : stored) {
            long time = sample.getLongValue("startTime");
            if (time >= query.getStartTime() && time <= query.getEndTime()) {
                found.add(sample);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int ascending = Long.compare(a.getLongValue("startTime"), b.getLongValue("startTime"));
                return option.getOrder() == 1 ? -ascending : ascending;
            }
        });
        int from = Math.min(option.getOffset(), found.size());
        int to = option.getLimit() > 0 ? Math.min(from + option.getLimit(), found.size()) : found.size();
        callback.onResult(query.getSampleType(), new ArrayList<>(found.subList(from, to)));
    }

    /** The wearable measured a heart rate (bpm): the reading listener gets it as JSON. */
    public static void deliverHeartRate(int heartRate) {
        if (heartRateListener != null) {
            heartRateListener.onChange(REALTIME_SUCCESS, "{\"heartRate\":" + heartRate + "}");
        }
    }

    /** The wearable measured an RR interval (ms): the reading listener gets it as JSON. */
    public static void deliverRri(int rri) {
        if (rriListener != null) {
            rriListener.onChange(REALTIME_SUCCESS, "{\"rri\":" + rri + "}");
        }
    }

    /** The wearable sent sport data: each registered callback gets its "sportState" and the Bundle. */
    public static void deliverSportData(Bundle data) {
        deliverSportData(data.getInt("sportState"), data);
    }

    /** As above, with the kit's state code given apart from the data. */
    public static void deliverSportData(int state, Bundle data) {
        for (HiSportDataCallback callback : new ArrayList<>(SPORT_CALLBACKS)) {
            callback.onDataChanged(state, data);
        }
    }

    /** The health app stored a sample of the type: a JSON object with "startTime" (ms) and its values. */
    public static void saveSample(int sampleType, String json) {
        if (!SAMPLES.containsKey(sampleType)) {
            SAMPLES.put(sampleType, new ArrayList<JSONObject>());
        }
        SAMPLES.get(sampleType).add(JSON.parseObject(json));
    }
}
