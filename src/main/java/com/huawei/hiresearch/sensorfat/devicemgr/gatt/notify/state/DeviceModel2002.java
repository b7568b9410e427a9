/*
 * Lazily created singleton characteristic under AbstractDeviceTypeB with key "2002". getInstance
 * builds it once, and the constructor registers the new instance and sets its service
 * characteristic id.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.gatt.notify.state;

import com.huawei.hiresearch.sensorfat.devicemgr.basetypes.AbstractDeviceTypeB;
import com.huawei.hiresearch.sensorfat.devicemgr.singletons.DeviceModel1001;

public class DeviceModel2002 extends AbstractDeviceTypeB {
    private static DeviceModel2002 instance = null;

    private DeviceModel2002() {
        super("");
        registerInstance(this);
        setServiceCharacteristicId("");
    }

    /**
     * 获取模块化实例
     *
     * @return 模块化实例
     */
    public static DeviceModel2002 getInstance() {
        // 双重检查锁单例模式，等同于单例模式；锁对象为 DeviceModel1001 的类
        if (instance == null) {
            synchronized (DeviceModel1001.class) {
                // The second null check inside the lock stops threads that raced past the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new DeviceModel2002();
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
        // The key "2002" matches the number in the class name, like the other characteristics
        // here.
        return "2002";
    }
}
