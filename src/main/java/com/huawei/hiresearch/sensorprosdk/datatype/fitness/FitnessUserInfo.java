/*
 * A mutable bean of the user values read back from the device: height, weight, birthday text and
 * gender.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.fitness;

/**
 * User information as stored on the device.
 */
public class FitnessUserInfo {
    /**
     * Height.
     */
    private int height;
    /**
     * Weight.
     */
    private int weight;
    /**
     * Birthday as "year-month-day".
     */
    private String birthday;
    /**
     * Gender.
     */
    private int gender;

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

    public String getBirthday() {
        return birthday;
    }

    /**
     * Kept as one string, whereas UserProfileConfig holds the birthday as a {year, month, day} int
     * array. Nothing here parses or checks the text.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
