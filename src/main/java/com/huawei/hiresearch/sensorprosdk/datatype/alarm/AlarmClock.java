/*
 * Describes one device alarm as a mutable bean: its index, on/off state, time of day, weekday
 * repeat set and name. The setters store values without any range check.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.alarm;

/**
 * An alarm clock of the device, as queried and configured through CustomProvider.
 */
public class AlarmClock {
    /**
     * Alarm index, from 1.
     */
    private int index;
    /**
     * Whether the alarm is on.
     */
    private boolean alarmEnable;
    /**
     * Hour, 0-23.
     */
    private int alarmClockHour;
    /**
     * Minute, 0-59.
     */
    private int alarmClockMin;
    /**
     * Days of the week the alarm repeats on, 1 to 7.
     */
    private int[] alarmCycle;
    /**
     * Alarm name.
     */
    private String alarmName;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isAlarmEnable() {
        return alarmEnable;
    }

    public void setAlarmEnable(boolean alarmEnable) {
        this.alarmEnable = alarmEnable;
    }

    public int getAlarmClockHour() {
        return alarmClockHour;
    }

    /**
     * Hour and minute together give the time of day; for example, 7 and 30 mean 07:30. Values
     * outside 0-23 and 0-59 are not rejected here.
     */
    public void setAlarmClockHour(int alarmClockHour) {
        this.alarmClockHour = alarmClockHour;
    }

    public int getAlarmClockMin() {
        return alarmClockMin;
    }

    public void setAlarmClockMin(int alarmClockMin) {
        this.alarmClockMin = alarmClockMin;
    }

    public int[] getAlarmCycle() {
        return alarmCycle;
    }

    /**
     * The array is stored and returned by reference, not copied, so a caller that changes it
     * afterwards also changes this alarm.
     */
    public void setAlarmCycle(int[] alarmCycle) {
        this.alarmCycle = alarmCycle;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }
}
