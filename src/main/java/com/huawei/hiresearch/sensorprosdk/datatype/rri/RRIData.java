package com.huawei.hiresearch.sensorprosdk.datatype.rri;

import lombok.Getter;
import lombok.Setter;

/**
 * RRI data structure.
 *   rriTime: the system tick for the start of a RRI point.
 *   rriMotionState: the state of motion when rriTime starts.
 *   rriValue: RR interval points.
 *   Range:[0.3s, 2.0s]
 *   Unit:s
 *   sqiValue: the signal quality index for each RRI point in rriValue.
 */
@Getter
@Setter
public class RRIData {
    private int rriTime;
    private int[] rriMotionState;
    private int[] rriValue;
    private int[]  sqiValue;
    @Override
    public String toString() {
        StringBuffer strbuffer = new StringBuffer();
        strbuffer.append(rriTime).append(",");
        if(rriMotionState!=null){
            for(int value:rriMotionState){
                strbuffer.append(value).append(",");
            }
        }
        if(rriValue!=null){
            // The count of RR intervals is written before them so a reader can tell where rriValue
            // ends and sqiValue begins. Motion states carry no count.
            strbuffer.append(rriValue.length).append(",");
            for(int value:rriValue){
                strbuffer.append(value).append(",");
            }
            // sqiValue is read whenever rriValue is set, so both must be set together.
            for(int value:sqiValue){
                strbuffer.append(value).append(",");
            }
        }
        return strbuffer.toString();
    }
}
