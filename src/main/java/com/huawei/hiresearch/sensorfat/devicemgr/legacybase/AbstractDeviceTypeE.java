/*
 * Abstract base tying subclass characteristics to the ModuleNameE module, so subclasses supply
 * only a characteristic id.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.legacybase;

import com.huawei.hiresearch.sensorfat.devicemgr.command.GattCharacteristicBase;
import com.huawei.hiresearch.sensorfat.devicemgr.gatt.module.legacy.ModuleNameE;

public abstract class AbstractDeviceTypeE extends GattCharacteristicBase {
    /**
     * @param characteristicId characteristic id
     */
    public AbstractDeviceTypeE(String characteristicId) {
        // Subclasses cannot pick their own module, because this call fixes it for every instance.
        super(ModuleNameE.getInstance(), characteristicId);
    }
}
