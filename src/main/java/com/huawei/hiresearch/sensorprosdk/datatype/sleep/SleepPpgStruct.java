package com.huawei.hiresearch.sensorprosdk.datatype.sleep;

import lombok.Getter;
import lombok.Setter;

/**
 * Sleep PPG structure.
 *    timeStamp: system tick.
 *    length: the number of peaks.
 *    ppgPeakAmpArray: the amplitude data for each peak. 0 for invalid peak data.
 *    ppgPeakArray: the corresponding times of the peaks. System tick.
*/
@Getter
@Setter
public class SleepPpgStruct {
    private int timeStamp;
    private int length;
    private long[] ppgPeakAmpArray;
    private int[] ppgPeakArray;
    @Override
    public String toString() {
        StringBuffer strbuffer = new StringBuffer();
        strbuffer.append(timeStamp).append(",");
        strbuffer.append(length).append(",");
        // Both arrays are always written, so both must be non-null. length is printed as stored
        // and is not checked against either array's size.
        for(long value:ppgPeakAmpArray){
            strbuffer.append(value).append(",");
        }
        for(int value:ppgPeakArray){
            strbuffer.append(value).append(",");
        }
        return strbuffer.toString();
    }
}
