/*
 * Singleton GATT service descriptor created on first use. Its constructor hands the service
 * identifier to GattServiceBase, and the synchronized getInstance gives every caller the same
 * object.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.gatt.module.standard;

import com.huawei.hiresearch.sensorfat.devicemgr.command.GattServiceBase;

/**
 * GATT服务A：鉴权、绑定及用户管理指令(1001–1010)所在的服务
 */
public class ModuleNameA extends GattServiceBase {
    private static ModuleNameA instance;

    private ModuleNameA() {
        super("");
    }

    /**
     * 获取实例
     *
     * @return ModuleNameA
     */
    public static synchronized ModuleNameA getInstance() {
        if (instance == null) {
            instance = new ModuleNameA();
        }
        return instance;
    }
}
