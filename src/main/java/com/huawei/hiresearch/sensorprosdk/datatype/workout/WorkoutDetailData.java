package com.huawei.hiresearch.sensorprosdk.datatype.workout;

import lombok.Getter;
import lombok.Setter;

/**
 * One detail data of a workout frame; fields absent from the frame's bitmap stay 0.
 */
@Getter
@Setter
public class WorkoutDetailData {
    /**
     * Heart rate.
     */
    private int hr;
    /**
     * Speed.
     */
    private int speed;
    /**
     * Step rate.
     */
    private int walkRate;
    /**
     * Swolf.
     */
    private int swolf;
    /**
     * Stroke rate.
     */
    private int swimRate;
    /**
     * Altitude.
     */
    private int altitude;
    /**
     * Calories.
     */
    private int calorie;
}
