/*
 * Wraps a single result in a one-element list after the same fastjson round trip as
 * ListResultParser: the object becomes JSON text, which is then parsed as dataClass.
 */
package com.huawei.hiresearch.sensor.parser.impl;

import com.alibaba.fastjson.JSON;
import com.huawei.hiresearch.sensor.parser.ResultParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a single kit object by its fields into a one-element list.
 */
public class ObjectResultParser implements ResultParser {
    @Override
    public <T> List<T> parse(Object data, Class<T> dataClass) {
        List<T> result = new ArrayList<>();
        result.add(JSON.parseObject(JSON.toJSONString(data), dataClass));
        return result;
    }
}
