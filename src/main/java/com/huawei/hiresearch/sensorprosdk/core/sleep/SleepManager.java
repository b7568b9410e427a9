/*
 * Provides one shared instance that forwards a detailed sleep query. It copies age and gender from
 * the profile into DetailSleepService, then starts the query there with the same time window and
 * callback.
 */
package com.huawei.hiresearch.sensorprosdk.core.sleep;

import com.huawei.hiresearch.sensorprosdk.core.sleep.model.SleepDetailUserInfo;
import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SensorProSleepDetailCallback;
import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SleepAlgDetailData;

/**
 * Entry of the detailed sleep query: hands the user's age and gender and the time window to
 * DetailSleepService.
 */
public class SleepManager {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final SleepManager INSTANCE = new SleepManager();

    private SleepManager() {
    }

    public static SleepManager getInstance() {
        return INSTANCE;
    }

    /**
     * Downloads the sleep files of the window and runs the sleep algorithm on them.
     *
     * @param profile user profile (age, gender)
     * @param startTime window start, seconds
     * @param endTime window end, seconds
     * @param callback progress and result
     */
    public void queryDetails(SleepDetailUserInfo profile, int startTime, int endTime,
            SensorProSleepDetailCallback<SleepAlgDetailData> callback) {
        // Age and gender are stored on the service before the query is started. A null profile
        // throws NullPointerException here, before any query runs.
        DetailSleepService.getInstance().setUserInfo(profile.getAge(), profile.getGender());
        DetailSleepService.getInstance().queryDetail(startTime, endTime, callback);
    }
}
