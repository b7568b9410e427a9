/*
 * Lazily created singleton characteristic under AbstractDeviceTypeD with key "3002". getInstance
 * builds it once, and the constructor registers it, sets its service characteristic id and turns
 * on the report-encrypted and keep-listeners flags.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.extended;

import com.huawei.hiresearch.sensorfat.devicemgr.basetypes.AbstractDeviceTypeD;

public class DeviceModel3002 extends AbstractDeviceTypeD {
    private static DeviceModel3002 instance = null;

    private DeviceModel3002() {
        super("");
        registerInstance(this);
        setServiceCharacteristicId("");
        setReportEncrypted(true);
        setKeepListeners(true);
    }

    /**
     * 获取模块化实例
     *
     * @return 模块化实例
     */
    public static DeviceModel3002 getInstance() {
        // 双重检查锁单例模式，等同于单例模式
        if (instance == null) {
            synchronized (DeviceModel3002.class) {
                // The null check is repeated under the lock so that two threads that both saw null
                // still build only one instance.
                if (instance == null) {
                    instance = new DeviceModel3002();
                }
            }
        }
        return instance;
    }

    /**
     * get characteristic key
     *
     * @return characteristic key
     */
    @Override
    public String getCharacteristicKey() {
        return "3002";
    }
}
