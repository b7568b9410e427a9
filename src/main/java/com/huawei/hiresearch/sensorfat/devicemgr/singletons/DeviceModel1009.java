/*
 * Lazily created singleton characteristic under AbstractDeviceTypeA with key "1009". The
 * constructor registers it, sets its service characteristic id and turns on the encrypted,
 * report-encrypted and keep-listeners flags. Callers can switch its firstRequest flag through
 * setFirstRequest.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.singletons;

import com.huawei.hiresearch.sensorfat.devicemgr.basetypes.AbstractDeviceTypeA;

public class DeviceModel1009 extends AbstractDeviceTypeA {
    private static DeviceModel1009 instance = null;

    /**
     * 是否为用户列表的首次请求(否则为续传应答)
     */
    private boolean firstRequest = true;

    private DeviceModel1009() {
        super("");
        registerInstance(this);
        setServiceCharacteristicId("");
        setEncrypted(true);
        setReportEncrypted(true);
        setKeepListeners(true);
    }

    /**
     * 获取模块化实例
     *
     * @return 模块化实例
     */
    public static DeviceModel1009 getInstance() {
        // 双重检查锁单例模式，等同于单例模式
        if (instance == null) {
            synchronized (DeviceModel1009.class) {
                // The null check is repeated under the lock so that racing threads still build
                // only one instance.
                if (instance == null) {
                    instance = new DeviceModel1009();
                }
            }
        }
        return instance;
    }

    /**
     * 设置是否为用户列表的首次请求
     *
     * @param firstRequest true:首次请求，false:续传应答
     */
    public void setFirstRequest(boolean firstRequest) {
        this.firstRequest = firstRequest;
    }

    /**
     * get characteristic key
     *
     * @return characteristic key
     */
    @Override
    public String getCharacteristicKey() {
        return "1009";
    }
}
