package com.huawei.hiresearch.sensorprosdk.datatype.workout;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One detail frame of a workout record: its header and detail data.
 */
@Getter
@Setter
public class WorkoutData {
    /**
     * Workout id.
     */
    private int workoutId;
    /**
     * Frame number.
     */
    private int frameNo;
    /**
     * Start, Unix time in seconds.
     */
    private int timeStamp;
    /**
     * Interval between detail data.
     */
    private int interval;
    /**
     * Number of detail data.
     */
    private int dataArraySize;
    /**
     * Size of one detail data in bytes.
     */
    private int dataSize;
    /**
     * Which fields each detail data holds.
     */
    private int bitmap;
    /**
     * Detail data of the frame.
     */
    private List<WorkoutDetailData> detailDataList;
}
