/*
 * Immutable paging settings. The constructor stores limit, offset and order unchanged, with no
 * range check, and Lombok supplies the getters.
 */
package com.huawei.hiresearch.sensor.service.query;

import lombok.Getter;

/**
 * Paging of a DataQuery: at most limit samples after skipping offset, in the given order.
 */
@Getter
public class QueryOption {
    private final int limit;
    private final int offset;
    private final int order;

    public QueryOption(int limit, int offset, int order) {
        this.limit = limit;
        this.offset = offset;
        this.order = order;
    }
}
