package com.huawei.hiresearch.sensorprosdk.datatype.rri;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * RRI history: the RRI data read from one history file.
 */
@Getter
@Setter
public class RriDataArray {
    /**
     * RRI data in time order.
     */
    private List<RRIData> rriDataList;
}
