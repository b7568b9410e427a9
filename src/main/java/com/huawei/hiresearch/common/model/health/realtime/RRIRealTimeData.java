package com.huawei.hiresearch.common.model.health.realtime;

import com.huawei.hiresearch.common.model.base.RealTimeBase;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A live RR-interval reading, parsed from the health app's JSON.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class RRIRealTimeData extends RealTimeBase {
    /**
     * RR interval (ms).
     */
    private int rri;
}
