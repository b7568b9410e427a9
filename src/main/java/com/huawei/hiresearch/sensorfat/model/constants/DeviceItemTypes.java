package com.huawei.hiresearch.sensorfat.model.constants;

/**
 * 蓝牙设备类型信息
 *
 */
public class DeviceItemTypes {
    /**
     * 电子秤 - 普通
     */
    public static final int FAT_SCALE_HAG_NORMAL = 100;
    /**
     * 电子秤
     */
    public static final int FAT_SCALE_HAG_MULTI = 101;
    /**
     * 电子秤
     */
    public static final int FAT_SCALE_HERM = 102;
    /**
     * 电子秤
     */
    public static final int FAT_SCALE_MINI = 103;
    /**
     * 电子秤
     */
    public static final int FAT_SCALE_EBELTER_OLD = 104;
    /**
     * 电子秤
     */
    public static final int FAT_SCALE_HAG_DOUBLE = 105;
    /**
     * 电子秤
     */
    public static final int FAT_SCALE_EBELTER_OLD_HONOR = 106;
    /**
     * 电子秤
     */
    public static final int FAT_SCALE_HAG_DOUBLE_PHASE = 107;
}
