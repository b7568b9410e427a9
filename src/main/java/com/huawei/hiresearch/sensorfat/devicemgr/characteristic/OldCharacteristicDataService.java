/*
 * Lazily creates one shared writer for the UUID passed to the base constructor, with key "5001",
 * and turns the inherited hexData string into the bytes to send. getPayload never returns null:
 * when the conversion yields null, an empty array is sent instead.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.characteristic;

import com.huawei.hiresearch.sensorfat.devicemgr.legacybase.AbstractDeviceTypeE;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.HexUtils;

/**
 * 老指令写
 *
 */
public class OldCharacteristicDataService extends AbstractDeviceTypeE {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile OldCharacteristicDataService instance;

    private OldCharacteristicDataService() {
        super("0000faa1-0000-1000-8000-00805f9b34fb");
    }

    public static OldCharacteristicDataService getInstance() {
        if (instance == null) {
            synchronized (OldCharacteristicDataService.class) {
                if (instance == null) {
                    instance = new OldCharacteristicDataService();
                }
            }
        }
        return instance;
    }

    @Override
    public String getCharacteristicKey() {
        return "5001";
    }

    @Override
    public byte[] getPayload() {
        byte[] payload = HexUtils.hexToBytes(hexData);
        if (payload == null) {
            payload = new byte[0];
        }
        return payload;
    }
}
