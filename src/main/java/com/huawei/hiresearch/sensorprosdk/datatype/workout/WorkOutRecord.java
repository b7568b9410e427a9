package com.huawei.hiresearch.sensorprosdk.datatype.workout;

import lombok.Getter;
import lombok.Setter;

/**
 * One workout record of the device (service 23, command 7); pass it to
 * MotionProvider.getMotionMsgDetail for the workout's details.
 */
@Getter
@Setter
public class WorkOutRecord {
    /**
     * Record id.
     */
    private int workout_record_id;
    /**
     * Number of detail frames.
     */
    private int workout_index_count;
    /**
     * Number of pace entries.
     */
    private int pace_index_count;
    /**
     * Section index.
     */
    private int workout_section_index;
    /**
     * Slice number.
     */
    private int workout_slice_number;
    /**
     * Blood oxygen index.
     */
    private int workout_blood_oxygen_index;
}
