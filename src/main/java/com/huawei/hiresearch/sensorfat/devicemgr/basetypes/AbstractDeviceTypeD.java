/*
 * Abstract base tying subclass characteristics to the ModuleNameD module, so subclasses supply
 * only a characteristic id.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.basetypes;

import com.huawei.hiresearch.sensorfat.devicemgr.command.GattCharacteristicBase;
import com.huawei.hiresearch.sensorfat.devicemgr.gatt.module.standard.ModuleNameD;

public abstract class AbstractDeviceTypeD extends GattCharacteristicBase {
    /**
     * @param characteristicId characteristic id
     */
    public AbstractDeviceTypeD(String characteristicId) {
        // Subclasses cannot pick their own module, because this call fixes it for every instance.
        super(ModuleNameD.getInstance(), characteristicId);
    }
}
