package com.huawei.hiresearch.sensorprosdk.datatype.sleep;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Sleep history: the sleep-state intervals and the sleep PPG data.
 */
@Getter
@Setter
public class SleepAllData {
    /**
     * Sleep-state intervals of sleep_state.bin.
     */
    private List<DsStateT> dsStateTList;
    /**
     * Sleep PPG data of sleep_data.bin.
     */
    private List<SleepPpgStruct> sleepPpgDataArray;
}
