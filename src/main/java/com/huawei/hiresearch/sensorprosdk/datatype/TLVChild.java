package com.huawei.hiresearch.sensorprosdk.datatype;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a bean field that TLVUtils.setTlvValueList fills from the TLV whose tag equals typeValue
 * (two uppercase hex digits, e.g. "0A").
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TLVChild {
    /**
     * How the TLV value is read into the field.
     */
    DataType dataType();

    /**
     * The TLV tag, as two uppercase hex digits.
     */
    String typeValue();

    /**
     * Value kinds of a TLV child.
     */
    enum DataType {
        /**
         * The value is a big-endian unsigned number read into an int field.
         */
        INT
    }
}
