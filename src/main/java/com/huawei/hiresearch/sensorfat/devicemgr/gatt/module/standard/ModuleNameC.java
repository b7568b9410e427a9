/*
 * Singleton service descriptor built lazily. getInstance is synchronized, so concurrent first
 * calls still yield one instance whose identifier is set by GattServiceBase's constructor.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.gatt.module.standard;

import com.huawei.hiresearch.sensorfat.devicemgr.command.GattServiceBase;

/**
 * GATT服务C：多频测量指令所在的服务
 */
public class ModuleNameC extends GattServiceBase {
    private static ModuleNameC instance;

    private ModuleNameC() {
        super("");
    }

    /**
     * 获取实例
     *
     * @return ModuleNameC
     */
    public static synchronized ModuleNameC getInstance() {
        if (instance == null) {
            instance = new ModuleNameC();
        }
        return instance;
    }
}
