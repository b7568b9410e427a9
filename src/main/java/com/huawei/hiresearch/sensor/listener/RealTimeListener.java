package com.huawei.hiresearch.sensor.listener;

/**
 * Marker of the listeners a RealTimeClient takes.
 */
public interface RealTimeListener {
}
