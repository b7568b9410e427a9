/*
 * Carries the age and gender that DetailSleepService passes to the sleep data provider before each
 * computation.
 */
package com.huawei.hiresearch.sensorprosdk.core.sleep.model;

public class SleepDetailUserInfo {
    private int age;

    private int gender;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    @Override
    public String toString() {
        // Used in DetailSleepService's log line before each computation.
        return "SleepDetailUserInfo{" + "age=" + age + ", gender=" + gender + '}';
    }
}
