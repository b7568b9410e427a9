/*
 * Singleton that passes the 16-bit service UUID FAA0, written in Bluetooth base UUID form, to
 * GattServiceBase. Because getInstance is synchronized, every caller shares one instance.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.gatt.module.legacy;

import com.huawei.hiresearch.sensorfat.devicemgr.command.GattServiceBase;

/**
 * GATT服务E：老协议秤(104/106)的写(faa1)与通知(faa2)特征所在的服务
 */
public class ModuleNameE extends GattServiceBase {
    private static ModuleNameE instance;

    private ModuleNameE() {
        super("0000faa0-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 获取实例
     *
     * @return ModuleNameE
     */
    public static synchronized ModuleNameE getInstance() {
        if (instance == null) {
            instance = new ModuleNameE();
        }
        return instance;
    }
}
