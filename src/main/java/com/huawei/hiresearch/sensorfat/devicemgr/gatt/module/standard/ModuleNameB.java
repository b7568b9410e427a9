/*
 * Created at most once through the synchronized getInstance. The private constructor passes the
 * service identifier to GattServiceBase, so all commands using this service share one descriptor.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.gatt.module.standard;

import com.huawei.hiresearch.sensorfat.devicemgr.command.GattServiceBase;

/**
 * GATT服务B：时间、SN、名称、状态、版本及心跳指令(2001–2007)所在的服务
 */
public class ModuleNameB extends GattServiceBase {
    private static ModuleNameB instance;

    private ModuleNameB() {
        super("");
    }

    /**
     * 获取实例
     *
     * @return ModuleNameB
     */
    public static synchronized ModuleNameB getInstance() {
        if (instance == null) {
            instance = new ModuleNameB();
        }
        return instance;
    }
}
