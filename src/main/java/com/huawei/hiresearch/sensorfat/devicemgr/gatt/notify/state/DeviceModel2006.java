/*
 * Lazily created singleton characteristic under AbstractDeviceTypeB with key "2006". getInstance
 * builds it once, and the constructor registers the new instance and sets its service
 * characteristic id.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.gatt.notify.state;

import com.huawei.hiresearch.sensorfat.devicemgr.basetypes.AbstractDeviceTypeB;

public class DeviceModel2006 extends AbstractDeviceTypeB {
    private static DeviceModel2006 instance = null;

    private DeviceModel2006() {
        super("");
        registerInstance(this);
        setServiceCharacteristicId("");
    }

    /**
     * 获取模块化实例
     *
     * @return 模块化实例
     */
    public static DeviceModel2006 getInstance() {
        // 双重检查锁单例模式，等同于单例模式
        if (instance == null) {
            synchronized (DeviceModel2006.class) {
                // The second null check inside the lock stops threads that raced past the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new DeviceModel2006();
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
        return "2006";
    }
}
