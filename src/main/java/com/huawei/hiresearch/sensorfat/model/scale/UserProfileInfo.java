/*
 * Mutable weighing profile with Lombok accessors. The no-argument constructor leaves huid null and
 * the numbers 0, and the three-argument constructor leaves huid null until setHuid is called.
 */
package com.huawei.hiresearch.sensorfat.model.scale;

import lombok.Getter;
import lombok.Setter;

/**
 * 称重用户信息：huid、身高(cm)、性别(0/1)、年龄
 */
@Getter
@Setter
public class UserProfileInfo {
    private String huid;
    private int height;
    private int gender;
    private int age;

    public UserProfileInfo() {
    }

    /**
     * @param height 身高(cm)
     * @param gender 性别
     * @param age    年龄
     */
    public UserProfileInfo(int height, int gender, int age) {
        this.height = height;
        this.gender = gender;
        this.age = age;
    }
}
