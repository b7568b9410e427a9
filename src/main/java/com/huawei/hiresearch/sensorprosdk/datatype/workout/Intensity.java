/*
 * Holds the intensity of a workout as a start timestamp plus an array of per-slot intensity
 * levels. The constructor sets both fields, and toString prints them as a labelled string.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.workout;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Intensity {

    /**
     * starting time of the intensity cluster.
     */
    private int startTimeStamp;
    /**
     * array of intensity.
     * 0:leisure time;
     * 1:Active;
     * 2:extremely active.
     */
    private int[] intensity;
    public Intensity(int startTimeStamp,int[] intensity){
        this.startTimeStamp=startTimeStamp;
        this.intensity=intensity;
    }
    @Override
    public String toString(){
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("startTimeStamp=").append(startTimeStamp).append(",");
        strBuilder.append("intensity=").append("[");
        // A null intensity array throws here. Every value gets a trailing comma, so startTimeStamp
        // 5 with {0,2} prints startTimeStamp=5,intensity=[0,2,].
        for(int value:intensity){
            strBuilder.append(value).append(",");
        }
        strBuilder.append("]");
        return strBuilder.toString();
    }
}
