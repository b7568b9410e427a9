/*
 * Parent of live readings; subclasses add their values and inherit returnCode.
 */
package com.huawei.hiresearch.common.model.base;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Base of live readings: the result code the reading came with.
 */
@Getter
@Setter
@ToString
public class RealTimeBase {
    private int returnCode;
}
