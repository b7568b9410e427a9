/*
 * Immutable profile for the scale. The one constructor fills the identifiers, gender, age and
 * height, and Lombok generates only getters, including getHUID and getUID for the capitalised
 * fields.
 */
package com.huawei.hiresearch.sensorfat.model.scale;

import lombok.Getter;

/**
 * 下发到秤的用户信息
 */
@Getter
public class FatDeviceUserInfo {
    private String HUID;
    private String UID;
    private int gender;
    private int age;
    private int height;
    private float weight;
    private int guestType;

    /**
     * @param HUID   huid
     * @param UID    uid
     * @param gender 性别
     * @param age    年龄
     * @param height 身高(cm)
     */
    public FatDeviceUserInfo(String HUID, String UID, int gender, int age, int height) {
        this.HUID = HUID;
        this.UID = UID;
        this.gender = gender;
        this.age = age;
        this.height = height;
    }
}
