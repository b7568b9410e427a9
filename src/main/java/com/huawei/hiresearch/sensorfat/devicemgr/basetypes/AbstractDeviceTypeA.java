/*
 * Abstract base tying subclass characteristics to the ModuleNameA module, so subclasses supply
 * only a characteristic id.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.basetypes;

import com.huawei.hiresearch.sensorfat.devicemgr.command.GattCharacteristicBase;
import com.huawei.hiresearch.sensorfat.devicemgr.gatt.module.standard.ModuleNameA;

public abstract class AbstractDeviceTypeA extends GattCharacteristicBase {
    /**
     * @param characteristicId characteristic id
     */
    public AbstractDeviceTypeA(String characteristicId) {
        // Subclasses cannot pick their own module, because this call fixes it for every instance.
        super(ModuleNameA.getInstance(), characteristicId);
    }
}
