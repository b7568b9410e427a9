/*
 * A mutable profile bean. Because most values go out as single bytes, height, weight, age, gender
 * and both step lengths must fit in 0-255, while the birth year needs more room.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.fitness;

/**
 * User profile sent to the device by MotionProvider.configUserProfile; every value but the
 * birth year is sent as one byte.
 */
public class UserProfileConfig {
    /**
     * Height.
     */
    private int height;
    /**
     * Weight.
     */
    private int weight;
    /**
     * Age.
     */
    private int age;
    /**
     * Birthday as {year, month, day}.
     */
    private int[] birthday;
    /**
     * Gender.
     */
    private int gender;
    /**
     * Walking step length.
     */
    private int walk_step_length;
    /**
     * Running step length.
     */
    private int run_step_length;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Age and birthday are separate fields, so nothing keeps them consistent with each other.
     */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int[] getBirthday() {
        return birthday;
    }

    /**
     * Expected to hold three entries, year first. The array is kept by reference and its length is
     * not checked here.
     */
    public void setBirthday(int[] birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getWalk_step_length() {
        return walk_step_length;
    }

    /**
     * Walking and running step lengths are set separately and stored as given.
     */
    public void setWalk_step_length(int walk_step_length) {
        this.walk_step_length = walk_step_length;
    }

    public int getRun_step_length() {
        return run_step_length;
    }

    public void setRun_step_length(int run_step_length) {
        this.run_step_length = run_step_length;
    }
}
