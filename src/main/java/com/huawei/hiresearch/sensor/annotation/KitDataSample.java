package com.huawei.hiresearch.sensor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a data class with the health kit's sample type id it is queried by.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface KitDataSample {
    /**
     * The kit's sample type id.
     */
    int id();
}
