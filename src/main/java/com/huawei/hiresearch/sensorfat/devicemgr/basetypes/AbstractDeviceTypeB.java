/*
 * Abstract base tying subclass characteristics to the ModuleNameB module, so subclasses supply
 * only a characteristic id.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.basetypes;

import com.huawei.hiresearch.sensorfat.devicemgr.command.GattCharacteristicBase;
import com.huawei.hiresearch.sensorfat.devicemgr.gatt.module.standard.ModuleNameB;

public abstract class AbstractDeviceTypeB extends GattCharacteristicBase {
    /**
     * @param characteristicId characteristic id
     */
    public AbstractDeviceTypeB(String characteristicId) {
        // Subclasses cannot pick their own module, because this call fixes it for every instance.
        super(ModuleNameB.getInstance(), characteristicId);
    }
}
