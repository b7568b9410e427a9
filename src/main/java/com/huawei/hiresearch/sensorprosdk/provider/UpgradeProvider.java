/*
 * Lazily created singleton that starts over-the-air firmware upgrades through OtaManager. The
 * device can be given either as a SensorProDeviceInfo or as a BluetoothDevice, and each path runs
 * the same auth check first.
 */
package com.huawei.hiresearch.sensorprosdk.provider;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.huawei.hiresearch.sensorprosdk.ota.OtaManager;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProOtaCallback;
import com.huawei.hiresearch.sensorprosdk.provider.interfaces.IUpgradeProvider;
import com.huawei.hiresearch.sensorprosdk.utils.AuthValidUtils;

public class UpgradeProvider implements IUpgradeProvider {

    private static final String TAG = "UpgradeProvider";

    private OtaManager upgradeManager;

    private UpgradeProvider(){
        upgradeManager= OtaManager.getInstance();
    }

    public static UpgradeProvider getInstance() {
        return UpgradeProvider.SingletonInnerHolder.INSTANCE;
    }

    public void begin(Context context, SensorProDeviceInfo sensorProDeviceInfo, String filePath, SensorProOtaCallback callback) {
       if(!AuthValidUtils.isAuthValidStatus()){
           // A failed auth check reports 120002 through onError, and no upgrade starts.
           callback.onError(120002);
           return;
       }
       upgradeManager.startOtaByDeviceInfo(context,sensorProDeviceInfo,filePath,callback);
    }

    public void begin(Context context, BluetoothDevice bluetoothDevice, String filePath, SensorProOtaCallback callback) {
        if(!AuthValidUtils.isAuthValidStatus()){
            callback.onError(120002);
            return;
        }
        upgradeManager.startOtaByBluetoothDevice(context,bluetoothDevice,filePath,callback);
    }

    /**
     * The holder class is initialized only on the first getInstance call, and class initialization
     * runs once, so the constructor runs a single time.
     */
    private static class SingletonInnerHolder {
        private static final UpgradeProvider INSTANCE = new UpgradeProvider();
    }
}
