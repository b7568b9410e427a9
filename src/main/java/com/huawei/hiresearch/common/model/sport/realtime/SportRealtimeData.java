/*
 * Live sport-session values in one object; only totalDescent and altitude carry fractions, and
 * every other measure is a whole number.
 */
package com.huawei.hiresearch.common.model.sport.realtime;

import com.huawei.hiresearch.common.model.base.RealTimeBase;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Live data of a sport session, mapped from the health app's Bundle.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class SportRealtimeData extends RealTimeBase {
    /**
     * Session state: 1 paused, 3 continued, 4 stopped.
     */
    private int sportState;
    private int distance;
    private int duration;
    private int heartRate;
    private int speed;
    private int calorie;
    private int pace;
    private int totalSteps;
    private int stepRate;
    private int totalCreep;
    private float totalDescent;
    private double altitude;
    /**
     * Arrival time of the data (ms).
     */
    private long timeStamp;
}
