/*
 * Converts each list element by a fastjson round trip: the element is written as JSON text and
 * read back as dataClass, so fields match by name.
 */
package com.huawei.hiresearch.sensor.parser.impl;

import com.alibaba.fastjson.JSON;
import com.huawei.hiresearch.sensor.parser.ResultParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a list of kit samples, each by its fields.
 */
public class ListResultParser implements ResultParser {
    @Override
    public <T> List<T> parse(Object data, Class<T> dataClass) {
        List<T> result = new ArrayList<>();
        // data must be a List. Any other type throws ClassCastException, and null data throws
        // NullPointerException when the loop starts.
        for (Object sample : (List<?>) data) {
            result.add(JSON.parseObject(JSON.toJSONString(sample), dataClass));
        }
        return result;
    }
}
