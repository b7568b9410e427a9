package com.huawei.hiresearch.sensorprosdk.provider.interfaces;

/**
 * Firmware upgrade provider.
 */
public interface IUpgradeProvider {
}
