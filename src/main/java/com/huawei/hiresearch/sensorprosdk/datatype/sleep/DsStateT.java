/*
 * Holds one sleep-state interval as start and end seconds; Lombok makes the accessors, and
 * toString prints both, e.g. DsStateT{startTime=10, endTime=20}.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.sleep;

import lombok.Getter;
import lombok.Setter;

/**
 * One sleep-state interval of sleep_state.bin.
 */
@Getter
@Setter
public class DsStateT {
    /**
     * Start, Unix time in seconds.
     */
    private int startTime;
    /**
     * End, Unix time in seconds.
     */
    private int endTime;

    @Override
    public String toString() {
        return "DsStateT{" + "startTime=" + startTime + ", endTime=" + endTime + '}';
    }
}
