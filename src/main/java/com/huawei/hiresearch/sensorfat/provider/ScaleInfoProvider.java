/*
 * Answers device-information queries: connection mode from FatBleConnectManager, and version,
 * serial and name from one FatDeviceInfoService that the single provider creates. The instance is
 * built eagerly when the class loads.
 */
package com.huawei.hiresearch.sensorfat.provider;

import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleConnectManager;
import com.huawei.hiresearch.sensorfat.service.FatDeviceInfoService;

/**
 * 设备信息查询组件类
 *
 */
public class ScaleInfoProvider {
    /**
     * Creating the instance here runs the constructor during class initialisation, which assigns
     * the static service field.
     */
    private static ScaleInfoProvider mInstance = new ScaleInfoProvider();
    /**
     * This field has no initializer, so the value the constructor set above survives; an explicit
     * "= null" would run afterwards and clear it.
     */
    private static FatDeviceInfoService mDeviceInfoService;

    private ScaleInfoProvider() {
        mDeviceInfoService = new FatDeviceInfoService();
    }

    /**
     * 获取实例
     *
     * @return ScaleInfoProvider
     */
    public static ScaleInfoProvider getInstance() {
        return mInstance;
    }

    /**
     * querySupportType
     *
     * @return int
     */
    public int querySupportType() {
        return FatBleConnectManager.getInstance().getConnectMode();
    }

    /**
     * queryDeviceVersion
     *
     * @return String
     */
    public String queryDeviceVersion() {
        return mDeviceInfoService.queryDeviceVersion();
    }

    /**
     * queryDeviceSN
     *
     * @return String
     */
    public String queryDeviceSN() {
        return mDeviceInfoService.queryDeviceSN();
    }

    /**
     * queryDeviceName
     *
     * @return String
     */
    public String queryDeviceName() {
        return mDeviceInfoService.queryDeviceName();
    }
}
