package com.huawei.hiresearch.common.model.health.realtime;

import com.huawei.hiresearch.common.model.base.RealTimeBase;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A live heart-rate reading, parsed from the health app's JSON.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class HeartRateRealTimeData extends RealTimeBase {
    /**
     * Heart rate (bpm).
     */
    private int heartRate;
}
