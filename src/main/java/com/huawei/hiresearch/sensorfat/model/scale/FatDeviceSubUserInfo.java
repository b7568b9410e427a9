/*
 * Mutable bean for one sub-user record: its weight and impedance, profile data, a host account
 * flag and the record time.
 */
package com.huawei.hiresearch.sensorfat.model.scale;

import lombok.Getter;
import lombok.Setter;

/**
 * 秤上的子用户记录
 */
@Getter
@Setter
public class FatDeviceSubUserInfo {
    private float weight;
    private Impedance impedance;
    private String UID;
    private int gender;
    private int age;
    private int height;
    private int hostAccountFlag;
    private FatDeviceTime time;
}
