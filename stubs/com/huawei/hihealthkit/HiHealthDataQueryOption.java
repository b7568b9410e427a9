/*
 * Stand-in for the health app kit's query option (com.huawei.hihealthkit), which no registry
 * serves: paging of a stored-data query. Limit 0 means no limit; order 0 oldest first, 1 newest first.
 */
package com.huawei.hihealthkit;

public class HiHealthDataQueryOption {
    private int limit;
    private int offset;
    private int order;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public int getOrder() {
        return order;
    }
}
