/*
 * Singleton characteristic under AbstractDeviceTypeA with key "1010". The constructor registers
 * it, sets its service characteristic id and turns on the encrypted flag.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.singletons;

import com.huawei.hiresearch.sensorfat.devicemgr.basetypes.AbstractDeviceTypeA;

public class DeviceModel1010 extends AbstractDeviceTypeA {

    private static DeviceModel1010 instance = null;

    private DeviceModel1010() {
        super("");
        registerInstance(this);
        setServiceCharacteristicId("");
        setEncrypted(true);
    }

    /**
     * 获取模块化实例
     *
     * @return 模块化实例
     */
    public static DeviceModel1010 getInstance() {
        // Every call takes the class lock before checking, so at most one instance is ever
        // created, and callers always wait for the lock.
        synchronized (DeviceModel1010.class) {
            if (instance == null) {
                instance = new DeviceModel1010();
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
        return "1010";
    }
}
