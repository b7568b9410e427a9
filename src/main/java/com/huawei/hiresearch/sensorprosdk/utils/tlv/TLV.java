/*
 * Holds one tag-length-value item as a pair of hex strings.
 */
package com.huawei.hiresearch.sensorprosdk.utils.tlv;

/**
 * One tag-length-value item as hex text: the tag as two uppercase digits, the value as its hex
 * digits (the length is the value's byte count).
 */
public class TLV {
    /**
     * Both fields are final and set only by the constructor, so an item never changes once built.
     */
    private final String tag;
    private final String value;

    public TLV(String tag, String value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public String getValue() {
        return value;
    }
}
