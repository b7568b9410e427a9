package com.huawei.hiresearch.sensor.model.bean.inner.base;

/**
 * Base of the data classes that stored samples are parsed into.
 */
public class InnerDeviceBasicData {
}
