package com.huawei.hiresearch.sensorfat.model.scale;

import lombok.Getter;
import lombok.Setter;

/**
 * 设备版本：版本位、版本号串(mac)、SN
 */
@Getter
@Setter
public class DeviceVersion {
    private int version;
    private String mac;
    private String SN;
}
