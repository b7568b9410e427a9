/*
 * Lazily created singleton characteristic under AbstractDeviceTypeA with key "1003". getInstance
 * builds it once, and the constructor registers it, sets its service characteristic id and turns
 * on the encrypted and report-encrypted flags.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.singletons;

import com.huawei.hiresearch.sensorfat.devicemgr.basetypes.AbstractDeviceTypeA;

public class DeviceModel1003 extends AbstractDeviceTypeA {
    private static DeviceModel1003 instance = null;

    private DeviceModel1003() {
        super("");
        registerInstance(this);
        setServiceCharacteristicId("");
        setEncrypted(true);
        setReportEncrypted(true);
    }

    /**
     * 获取模块化实例
     *
     * @return 模块化实例
     */
    public static DeviceModel1003 getInstance() {
        // 双重检查锁单例模式，等同于单例模式
        if (instance == null) {
            synchronized (DeviceModel1003.class) {
                // The null check is repeated under the lock so that two threads that both saw null
                // still build only one instance.
                if (instance == null) {
                    instance = new DeviceModel1003();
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
        return "1003";
    }
}
