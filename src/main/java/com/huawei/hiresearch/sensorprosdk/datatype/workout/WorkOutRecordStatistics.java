package com.huawei.hiresearch.sensorprosdk.datatype.workout;

import com.huawei.hiresearch.sensorprosdk.datatype.TLVChild;

import lombok.Getter;
import lombok.Setter;

/**
 * Statistics of one workout record (service 23, command 8), filled by
 * TLVUtils.setTlvValueList.
 */
@Getter
@Setter
public class WorkOutRecordStatistics {
    /**
     * Record id, the tag the statistics are asked by.
     */
    @TLVChild(dataType = TLVChild.DataType.INT, typeValue = "02")
    private int workout_record_id;
}
