/*
 * Mutable bean of three version fields. For the capitalised field, Lombok generates getSN and
 * setSN.
 */
package com.huawei.hiresearch.sensorfat.model.scale;

import lombok.Getter;
import lombok.Setter;

/**
 * 设备版本：版本位、版本号串、SN
 */
@Getter
@Setter
public class DeviceVersion {
    private int version;
    private String versionName;
    private String SN;
}
