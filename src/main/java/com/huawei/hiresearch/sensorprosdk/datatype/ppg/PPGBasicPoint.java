package com.huawei.hiresearch.sensorprosdk.datatype.ppg;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * The PPG data structure.
 *  Offset + channel data.
 *
 *  Where,
 *  offset represents the system tick of the current PPG starting point,
 *  the data array holds the channel data.
 */
@Getter
@Setter
public class PPGBasicPoint {
    /**
     * sysTick of this point's first sample; dataArray holds the channel values that follow it.
     */
    private long sysTick;
    private List<Integer> dataArray;

    @Override
    public String toString() {
        // Prints sysTick, then each channel value, each followed by a comma, e.g. "100,5,7,".
        // dataArray must be non-null here.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(sysTick).append(",");
        for (Integer data : dataArray){
            strBuilder.append(data).append(",");
        }
        return strBuilder.toString();
    }
}
