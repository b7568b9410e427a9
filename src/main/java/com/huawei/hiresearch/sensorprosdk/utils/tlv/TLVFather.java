/*
 * Tree node for nested TLV data, keeping flat items and child lists side by side.
 */
package com.huawei.hiresearch.sensorprosdk.utils.tlv;

import java.util.ArrayList;
import java.util.List;

/**
 * A TLV list with nesting: plain items in tlvs, and each item whose tag has bit 0x80 set parsed
 * again as a nested list in tlvfathers (in their order of appearance).
 */
public class TLVFather {
    /**
     * Public mutable lists that callers fill in place; both start empty.
     */
    public List<TLV> tlvs = new ArrayList<>();

    public List<TLVFather> tlvfathers = new ArrayList<>();
}
