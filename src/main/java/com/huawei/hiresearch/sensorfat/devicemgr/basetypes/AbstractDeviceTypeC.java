/*
 * Abstract base tying subclass characteristics to the ModuleNameC module, so subclasses supply
 * only a characteristic id.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.basetypes;

import com.huawei.hiresearch.sensorfat.devicemgr.command.GattCharacteristicBase;
import com.huawei.hiresearch.sensorfat.devicemgr.gatt.module.standard.ModuleNameC;

public abstract class AbstractDeviceTypeC extends GattCharacteristicBase {
    /**
     * @param characteristicId characteristic id
     */
    public AbstractDeviceTypeC(String characteristicId) {
        // Subclasses cannot pick their own module, because this call fixes it for every instance.
        super(ModuleNameC.getInstance(), characteristicId);
    }
}
