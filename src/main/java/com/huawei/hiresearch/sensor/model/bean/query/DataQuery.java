/*
 * Immutable value object: the constructor sets all three fields once and Lombok generates the
 * getters. Nothing checks that startTime precedes endTime or rejects a null option.
 */
package com.huawei.hiresearch.sensor.model.bean.query;

import com.huawei.hiresearch.sensor.service.query.QueryOption;

import lombok.Getter;

/**
 * A query of stored health data: the time window (ms) and an optional paging option.
 */
@Getter
public class DataQuery {
    private final long startTime;
    private final long endTime;
    private final QueryOption option;

    public DataQuery(long startTime, long endTime, QueryOption option) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.option = option;
    }
}
