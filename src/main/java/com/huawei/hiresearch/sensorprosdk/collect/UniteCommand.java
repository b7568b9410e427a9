/*
 * Single-method contract, so each collect command type supplies its own hex text.
 */
package com.huawei.hiresearch.sensorprosdk.collect;

/**
 * A collect command that renders itself as the TLV hex text sent with service 10 command 10.
 */
public interface UniteCommand {
    String generateUniteCommand();
}
