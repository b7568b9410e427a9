/*
 * Holds one snapshot of live workout metrics as eighteen int fields. Each field is tagged with a
 * TLVChild annotation that gives INT as its data type and a distinct two-digit hex type value,
 * running from 02 to 13 in declaration order. Lombok generates a getter and setter for every
 * field. toString flattens all of them into a single comma-separated line with no field names.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.workout;

import com.huawei.hiresearch.sensorprosdk.datatype.TLVChild;

import lombok.Getter;
import lombok.Setter;

/**
 * The workout data structure.
 *  The real-time workout data will return when a workout starts.
 * */
@Getter
@Setter
public class RealTimeWorkoutData {
    /**
     * Motion duration(s).
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "02")
    private int duration;
    /**
     * Heart rate.
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "03")
    private int hr;
    /**
     * HR zone.
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "04")
    private int hr_zone;
    /**
     * Steps (including steps in running and walking).
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "05")
    private int step;
    /**
     * Cadence. Unit:spm.
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "06")
    private int cadence;
    /**
     *  Pace. Unit:s/km.
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "07")
    private int pace;
    /**
     * Distance. Unit:meter.
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "08")
    private int distance;
    /**
     * Calorie.
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "09")
    private int calorie;
    /**
     * Total climb. Unit:m.
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "0A")
    private int total_rise;
    /**
     * Total descend. Unit:m.
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "0B")
    private int total_descend;
    /**
     * Total altitude. Unit:m.
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "0C")
    private int total_altitude;
    /**
     * Aerobic TE.
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "0D")
    private int aerobic_te;
    /**
     * Anaerobic TE.
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "0E")
    private int anaerobic_te;
    /**
     *  Performance condition.
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "0F")
    private int performance_condition;
    /**
     *  Date time.
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "10")
    private int time_info;
    /**
     *  Operator type.
     *  1:start
     *  2:On going
     *  3:Pause
     *  4:resume
     *  5:end
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "11")
    private int operator_type;
    /**
     *  Recovery time.
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "12")
    private int recovery_time;
    /**
     *  MaxMET.
     */
    @TLVChild(dataType = TLVChild.DataType.INT,typeValue = "13")
    private int maxMET;
    /**
     * Values are emitted in declaration order without names, so a reader of this string can only
     * identify a metric by its position. duration is index 0 and maxMET is index 17. Reordering,
     * inserting or removing a field shifts every later index.
     */
    @Override
    public String toString() {
        StringBuffer strbuffer = new StringBuffer();
        // All fields are primitive ints, so any field never set prints as 0 rather than null. A
        // new object prints eighteen zeros separated by seventeen commas.
        strbuffer.append(duration).append(",");
        strbuffer.append(hr).append(",");
        strbuffer.append(hr_zone).append(",");
        strbuffer.append(step).append(",");
        strbuffer.append(cadence).append(",");
        // Pace is in seconds per kilometre, so a larger value means slower movement: 300 is five
        // minutes per kilometre.
        strbuffer.append(pace).append(",");
        strbuffer.append(distance).append(",");
        strbuffer.append(calorie).append(",");
        strbuffer.append(total_rise).append(",");
        strbuffer.append(total_descend).append(",");
        strbuffer.append(total_altitude).append(",");
        strbuffer.append(aerobic_te).append(",");
        strbuffer.append(anaerobic_te).append(",");
        strbuffer.append(performance_condition).append(",");
        strbuffer.append(time_info).append(",");
        strbuffer.append(operator_type).append(",");
        strbuffer.append(recovery_time).append(",");
        // The last value gets no trailing comma, so splitting the result on commas yields exactly
        // eighteen parts, ending with maxMET.
        strbuffer.append(maxMET);
        return strbuffer.toString();
    }
}
