package com.huawei.hiresearch.sensor.service.query;

import com.huawei.hihealthkit.HiHealthDataQuery;
import com.huawei.hihealthkit.HiHealthDataQueryOption;
import com.huawei.hiresearch.sensor.model.bean.query.DataQuery;

/**
 * Mapper to transfer SDK query to hiHealth sdk query
 */
public class HiHealthQueryMapper {
    /**
     * mapper to HiHealthDataQuery
     *
     * @param dataType sensor pro data type
     * @param query query
     * @return HiHealthDataQuery
     */
    public static HiHealthDataQuery toHiHealthQuery(int dataType, DataQuery query) {
        // A null query maps to null rather than to an empty HiHealthDataQuery.
        if (query == null) {
            return null;
        }
        HiHealthDataQueryOption option = new HiHealthDataQueryOption();
        QueryOption queryOption = query.getOption();
        // Without an option, HiHealthDataQuery gets a default HiHealthDataQueryOption with none of
        // limit, offset or order set from the query.
        if (queryOption != null) {
            option.setLimit(queryOption.getLimit());
            option.setOffset(queryOption.getOffset());
            option.setOrder(queryOption.getOrder());
        }
        return new HiHealthDataQuery(dataType, query.getStartTime(), query.getEndTime(), option);
    }
}
