/*
 * A mutable bean holding one motion type's totals for the day. TodayMotionDataArray holds one of
 * these per type.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.fitness;

/**
 * Today's totals of one motion type.
 */
public class TodayMotionData {
    /**
     * Motion type.
     */
    private int motion_type;
    /**
     * Steps.
     */
    private int step;
    /**
     * Calories.
     */
    private int calorie;
    /**
     * Distance.
     */
    private int distance;

    public int getMotion_type() {
        return motion_type;
    }

    /**
     * motion_type identifies the entry, but nothing prevents two entries with the same type in one
     * array.
     */
    public void setMotion_type(int motion_type) {
        this.motion_type = motion_type;
    }

    /**
     * Steps, calories and distance are stored as given, with no unit conversion or check.
     */
    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
