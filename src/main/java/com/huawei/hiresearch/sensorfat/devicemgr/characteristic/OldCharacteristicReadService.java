/*
 * Receives notifications on the UUID passed to the base constructor (key "5002") and forwards them
 * into PacketDispatcher. The single instance registers itself with the base class, keeps its
 * listeners and adds an internal callback that passes every received chunk to the dispatcher.
 * onDataReceived fans data out to all listeners, but only while the connect mode is
 * FAT_SCALE_EBELTER_OLD or FAT_SCALE_EBELTER_OLD_HONOR. In any other mode the dispatcher gets
 * nothing from here.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.characteristic;

import com.huawei.hiresearch.sensorfat.devicemgr.callback.DataCallback;
import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleConnectManager;
import com.huawei.hiresearch.sensorfat.devicemgr.legacybase.AbstractDeviceTypeE;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.PacketDispatcher;
import com.huawei.hiresearch.sensorfat.model.constants.DeviceItemTypes;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

/**
 * 老指令读
 *
 */
public class OldCharacteristicReadService extends AbstractDeviceTypeE {
    public static final String TAG = "DeviceOldCharacteristicReadService";

    private DataCallback dataCallback = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            PacketDispatcher.getInstance().dispatch(data);
        }
    };

    /**
     * Keys are matched against the dispatcher's upper-case two-digit hex of the command byte, e.g.
     * "0E", and a later registration for the same key replaces the earlier one.
     */
    public void registerCallback(String commandType, DataCallback callback) {
        PacketDispatcher.getInstance().registerCallback(commandType, callback);
    }

    private OldCharacteristicReadService() {
        super("0000faa2-0000-1000-8000-00805f9b34fb");
        registerInstance(this);
        setKeepListeners(true);
        addListener(dataCallback);
    }

    private static class SingletonHolder {
        private static final OldCharacteristicReadService instance = new OldCharacteristicReadService();
    }

    public static OldCharacteristicReadService getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public void onDataReceived(byte[] data) {
        if (FatBleConnectManager.getInstance().getConnectMode() == DeviceItemTypes.FAT_SCALE_EBELTER_OLD
                || FatBleConnectManager.getInstance().getConnectMode() == DeviceItemTypes.FAT_SCALE_EBELTER_OLD_HONOR) {
            LogUtils.info(TAG, "[Scale]: start old scale report data to portal!");
            for (DataCallback callback : listeners) {
                LogUtils.info(TAG, "[Scale]: start old scale report data to portal for callbacks! size = " + listeners.size());
                callback.onData(data);
            }
        }
    }

    @Override
    public String getCharacteristicKey() {
        return "5002";
    }

}
