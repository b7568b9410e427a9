/*
 * Turns the sleep algorithm's JSON result string into a SleepAlgDetailData, returning null rather
 * than throwing when the text is not as expected.
 */
package com.huawei.hiresearch.sensorprosdk.sleep.utils;

import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SleepAlgDetailData;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the sleep algorithm's result JSON: {"startTime": s, "endTime": e, "sleepStatus": [one
 * status per minute from startTime]}.
 */
public class ParseObjectUtils {
    private static final String TAG = "ParseObjectUtils";

    private ParseObjectUtils() {
    }

    /**
     * @param json algorithm result
     * @return the detail data, or null if the JSON lacks a field or does not parse
     */
    public static SleepAlgDetailData parseDetailSleepObjectFromString(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // The status array is read first, so a missing or non-array sleepStatus fails before
            // any result object is built.
            JSONArray array = object.getJSONArray("sleepStatus");
            int[] status = new int[array.length()];
            for (int i = 0; i < status.length; i++) {
                status[i] = array.getInt(i);
            }
            SleepAlgDetailData detailData = new SleepAlgDetailData();
            detailData.setStartTime(object.getInt("startTime"));
            detailData.setEndTime(object.getInt("endTime"));
            detailData.setSleepStatus(status);
            return detailData;
        } catch (JSONException | NullPointerException e) {
            LogUtils.warn(TAG, "parse sleep result error: " + e.getMessage());
            return null;
        }
    }
}
