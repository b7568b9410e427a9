/*
 * Mutable pair of two string identifiers with Lombok getters and setters.
 */
package com.huawei.hiresearch.sensorfat.model.scale;

import lombok.Getter;
import lombok.Setter;

/**
 * 秤管理员信息
 */
@Getter
@Setter
public class AdministratorInfo {
    private String huId;
    private String deviceId;
}
