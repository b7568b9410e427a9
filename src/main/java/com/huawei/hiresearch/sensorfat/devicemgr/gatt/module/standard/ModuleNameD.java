/*
 * Lazily built singleton. Its private constructor supplies the service identifier to
 * GattServiceBase, and the synchronized getInstance keeps concurrent callers on the same single
 * descriptor.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.gatt.module.standard;

import com.huawei.hiresearch.sensorfat.devicemgr.command.GattServiceBase;

/**
 * GATT服务D：实时测量指令(3002)所在的服务
 */
public class ModuleNameD extends GattServiceBase {
    private static ModuleNameD instance;

    private ModuleNameD() {
        super("");
    }

    /**
     * 获取实例
     *
     * @return ModuleNameD
     */
    public static synchronized ModuleNameD getInstance() {
        if (instance == null) {
            instance = new ModuleNameD();
        }
        return instance;
    }
}
