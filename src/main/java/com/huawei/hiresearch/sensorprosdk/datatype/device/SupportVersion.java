/*
 * Describes one kind of device the SDK accepts: a connection type, a device type code,
 * Bluetooth-name filter keywords and two int flags. copy produces a new instance with its own
 * filter-name array.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.device;

/**
 * 支持该SDK的设备版本信息。
 */
public class SupportVersion {

    /**
     * 连接类型
     */
    private int BTType;

    /**
     * 设备类型
     */
    private int deviceItemType;

    /**
     * 筛选使用的关键字名称(蓝牙名称)
     */
    private String[] filterNames;

    private int isApp = 0;//是否是应用连接设备进入

    //鉴权标记
    private int noAuth = 0;

    public int getBTType() {
        return BTType;
    }

    public void setBTType(int BTType) {
        this.BTType = BTType;
    }

    public int getDeviceItemType() {
        return deviceItemType;
    }

    public void setDeviceItemType(int deviceItemType) {
        this.deviceItemType = deviceItemType;
    }

    public String[] getFilterNames() {
        return filterNames;
    }

    public void setFilterNames(String[] filterNames) {
        this.filterNames = filterNames;
    }

    public int getIsApp() {
        return isApp;
    }

    public void setIsApp(int isApp) {
        this.isApp = isApp;
    }

    /**
     * Copies BTType, deviceItemType and a clone of filterNames, so changing the copy's array
     * leaves the original alone. isApp and noAuth are not copied and stay 0 in the copy.
     * filterNames must be set first, since clone is called on it.
     */
    public SupportVersion copy() {
        SupportVersion copy = new SupportVersion();
        copy.setBTType(this.getBTType());
        copy.setDeviceItemType(this.getDeviceItemType());
        copy.setFilterNames(this.getFilterNames().clone());
        return copy;
    }

    public int getNoAuth() {
        return noAuth;
    }

    public void setNoAuth(int noAuth) {
        this.noAuth = noAuth;
    }
}
