/*
 * Date and time fields as the scale reports them, with month counted from 1. getTimeStamp converts
 * them to epoch milliseconds and toString prints them unpadded.
 */
package com.huawei.hiresearch.sensorfat.model.scale;

import java.util.Calendar;

import lombok.Getter;
import lombok.Setter;

/**
 * 体脂秤时间
 */
@Getter
@Setter
public class FatDeviceTime {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;

    /**
     * 时间戳
     *
     * @return 本地时区下该时间的毫秒数
     */
    public long getTimeStamp() {
        Calendar calendar = Calendar.getInstance();
        // clear() resets the milliseconds and other fields, so equal field values always give the
        // same stamp.
        calendar.clear();
        // Calendar counts months from 0, so month 3 is passed as 2.
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
    }
}
