/*
 * Holds the state of one workout detail download: the record being fetched, the caller's progress
 * callback, and the WorkoutData blocks received so far with their count. addData appends a block
 * and moves the count on, and WorkOutService uses that count as the next index to request.
 * notifyComplete or notifyError reports the outcome when the download ends.
 */
package com.huawei.hiresearch.sensorprosdk.workout;

import com.huawei.hiresearch.sensorprosdk.callback.ProgressResponseCallback;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkOutRecord;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkoutData;

import java.util.ArrayList;
import java.util.List;

/**
 * WorkOutSession
 */
public class WorkOutSession {
    /**
     * Blocks stay in the order addData received them, which is index order since one index is
     * requested at a time.
     */
    private List<WorkoutData> workoutDataList = new ArrayList<>();
    private ProgressResponseCallback<List<WorkoutData>> callback;
    private WorkOutRecord record;
    /**
     * Starts at 0 and rises by one per addData, so it always equals the size of workoutDataList.
     */
    private int currentCount;

    /**
     * notifyComplete
     */
    public void notifyComplete() {
        if (callback != null) {
            // Hands over this list itself, not a copy; with no callback set, both notify methods
            // do nothing.
            callback.onResponse(100000, workoutDataList);
        }
    }

    /**
     * notifyError
     *
     * @param code int
     */
    public void notifyError(int code) {
        if (callback != null) {
            callback.onResponse(code, null);
        }
    }

    /**
     * addData
     *
     * @param data data
     */
    public void addData(WorkoutData data) {
        workoutDataList.add(data);
        currentCount += 1;
    }

    /**
     * getCurrentCount
     *
     * @return int
     */
    public int getCurrentCount() {
        return currentCount;
    }

    /**
     * getRecord
     *
     * @return WorkOutRecord
     */
    public WorkOutRecord getRecord() {
        return record;
    }

    /**
     * setRecord
     *
     * @param record WorkOutRecord
     */
    public void setRecord(WorkOutRecord record) {
        this.record = record;
    }

    /**
     * getCallback
     *
     * @return ProgressResponseCallback<List<WorkoutData>>
     */
    public ProgressResponseCallback<List<WorkoutData>> getCallback() {
        return callback;
    }

    /**
     * setCallback
     *
     * @param callback callback
     */
    public void setCallback(ProgressResponseCallback<List<WorkoutData>> callback) {
        this.callback = callback;
    }
}
