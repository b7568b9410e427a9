/*
 * Lazily created singleton characteristic under AbstractDeviceTypeA with key "1004". The
 * constructor registers the instance, and getInstance creates it at most once.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.singletons;

import com.huawei.hiresearch.sensorfat.devicemgr.basetypes.AbstractDeviceTypeA;

public class DeviceModel1004 extends AbstractDeviceTypeA {
    private static DeviceModel1004 instance = null;

    private DeviceModel1004() {
        super("");
        registerInstance(this);
    }

    /**
     * 获取模块化实例
     *
     * @return 模块化实例
     */
    public static DeviceModel1004 getInstance() {
        // 双重检查锁单例模式，等同于单例模式
        if (instance == null) {
            synchronized (DeviceModel1004.class) {
                // The second null check inside the lock stops threads that raced past the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new DeviceModel1004();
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
        return "1004";
    }
}
