package com.huawei.hiresearch.sensorprosdk.provider.interfaces;

import com.huawei.hiresearch.sensorprosdk.datatype.fitness.FitnessDetailData;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.HeartRateZone;
import com.huawei.hiresearch.sensorprosdk.datatype.fitness.TodayMotionDataArray;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.Intensity;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.RealTimeWorkoutData;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkOutRecord;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkOutRecordStatistics;
import com.huawei.hiresearch.sensorprosdk.datatype.workout.WorkoutData;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProTransFileCallback;

import java.util.List;

/**
 * Activity, fitness detail, heart-rate zones, workouts and intensity.
 */
public interface IMotionProvider {
    /**
     * Reads today's totals.
     */
    void getTodayTotalMotion(SensorProCallback<TodayMotionDataArray> rspCallback);

    /**
     * Reads the fitness detail of a time window.
     */
    void getDetailMotionData(int startTime, int endTime, SensorProCallback<FitnessDetailData> rspCallback);

    /**
     * Configures a workout started by the app.
     */
    void configAppWorkOut(int type, SensorProCallback<byte[]> rspCallback);

    /**
     * Configures the heart-rate zones.
     */
    void configHeartRateRange(HeartRateZone heartRateRangeParameter, SensorProCallback<byte[]> rspCallback);

    /**
     * Reads the workout records of a time window.
     */
    void getSingleMotionRecords(int startTime, int endTime, SensorProCallback<List<WorkOutRecord>> rspCallback);

    /**
     * Reads the statistics of a workout record.
     */
    void getSingleMotionStaticMsg(int workoutRecordId, SensorProCallback<WorkOutRecordStatistics> rspCallback);

    /**
     * Reads the details of a workout record.
     */
    void getMotionMsgDetail(WorkOutRecord workOutRecord,
            SensorProTransFileCallback<List<WorkoutData>> rspCallback);

    /**
     * Switches the status of a workout.
     */
    void switchMotionStatus(int type, int childType, SensorProCallback<byte[]> rspCallback);

    /**
     * Tells the device about a real-time workout.
     */
    void noticeRealTimeWorkOut(int type);

    /**
     * Registers the callback of real-time workout data.
     */
    void registerRealtimeCallback(SensorProCallback<RealTimeWorkoutData> rspCallback);

    /**
     * Reads the activity intensity of a time window.
     */
    void getSportIntensity(int startTime, int endTime, SensorProTransFileCallback<List<Intensity>> callback);
}
