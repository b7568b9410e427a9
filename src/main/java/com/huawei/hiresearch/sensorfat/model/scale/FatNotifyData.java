/*
 * Mutable pair of one measurement and its int type code.
 */
package com.huawei.hiresearch.sensorfat.model.scale;

import lombok.Getter;
import lombok.Setter;

/**
 * 秤上报的测量数据及其类型
 */
@Getter
@Setter
public class FatNotifyData {
    private FatMeasureData measureData;
    private int type;
}
