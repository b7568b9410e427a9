package com.huawei.hiresearch.sensor.parser;

import java.util.List;

/**
 * Turns the data of a kit query into data class instances.
 */
public interface ResultParser {
    <T> List<T> parse(Object data, Class<T> dataClass);
}
