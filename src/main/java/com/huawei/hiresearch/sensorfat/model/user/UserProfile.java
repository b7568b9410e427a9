/*
 * Immutable measuring profile. The constructor stores uid, height, gender and age unchecked, and
 * Lombok generates only getters, so any change needs a new instance.
 */
package com.huawei.hiresearch.sensorfat.model.user;

import lombok.Getter;

/**
 * 测量用户：uid、身高(cm)、性别、年龄
 */
@Getter
public class UserProfile {
    private String uid;
    private int height;
    private int gender;
    private int age;

    /**
     * @param uid    用户id
     * @param height 身高(cm)
     * @param gender 性别
     * @param age    年龄
     */
    public UserProfile(String uid, int height, int gender, int age) {
        this.uid = uid;
        this.height = height;
        this.gender = gender;
        this.age = age;
    }
}
