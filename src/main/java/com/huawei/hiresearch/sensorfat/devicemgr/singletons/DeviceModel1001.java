/*
 * Lazily created singleton characteristic under AbstractDeviceTypeA with key "1001". The
 * constructor registers the instance, and getInstance creates it at most once.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.singletons;

import com.huawei.hiresearch.sensorfat.devicemgr.basetypes.AbstractDeviceTypeA;

public class DeviceModel1001 extends AbstractDeviceTypeA {
    /**
     * The field is volatile so that the instance written under the lock is seen fully built by
     * threads that read it in the unlocked first check.
     */
    private static volatile DeviceModel1001 instance = null;

    private DeviceModel1001() {
        super("");
        registerInstance(this);
    }

    /**
     * 获取模块化实例
     *
     * @return 模块化实例
     */
    public static DeviceModel1001 getInstance() {
        // 双重检查锁单例模式，等同于单例模式
        if (instance == null) {
            synchronized (DeviceModel1001.class) {
                if (instance == null) {
                    instance = new DeviceModel1001();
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
        return "1001";
    }
}
