/*
 * Answers version, serial-number and name queries from state held by the BLE connection manager
 * instead of sending a device command. Each query returns an empty string when the connection
 * state does not allow the read, and logs its result. The constructor also fetches several command
 * singletons and the device manager. The class holds listeners that turn a version reply or a
 * status byte into callback results.
 */
package com.huawei.hiresearch.sensorfat.service;

import com.huawei.hiresearch.sensorfat.callback.ResultCallback2;
import com.huawei.hiresearch.sensorfat.devicemgr.FatDeviceMgr;
import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleConnectManager;
import com.huawei.hiresearch.sensorfat.devicemgr.callback.DataCallback;
import com.huawei.hiresearch.sensorfat.devicemgr.gatt.notify.state.DeviceModel2001;
import com.huawei.hiresearch.sensorfat.devicemgr.gatt.notify.state.DeviceModel2002;
import com.huawei.hiresearch.sensorfat.devicemgr.gatt.notify.state.DeviceModel2003;
import com.huawei.hiresearch.sensorfat.devicemgr.gatt.notify.state.DeviceModel2005;
import com.huawei.hiresearch.sensorfat.devicemgr.gatt.notify.state.DeviceModel2006;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.ByteReader;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.ScaleDataParser;
import com.huawei.hiresearch.sensorfat.model.scale.DeviceVersion;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

/**
 * The FatDeviceInfoService class
 */
public class FatDeviceInfoService {
    private static final String TAG = "FatDeviceInfoService";

    private DeviceModel2006 versionCommand;

    private DeviceModel2002 snCommand;

    private DeviceModel2003 nameCommand;

    private DeviceModel2005 statusCommand;

    private DeviceModel2001 resultCommand;

    private FatDeviceMgr deviceManager;

    /**
     * FatDeviceInfoService
     */
    public FatDeviceInfoService() {
        versionCommand = DeviceModel2006.getInstance();
        snCommand = DeviceModel2002.getInstance();
        nameCommand = DeviceModel2003.getInstance();
        statusCommand = DeviceModel2005.getInstance();
        resultCommand = DeviceModel2001.getInstance();
        deviceManager = FatDeviceMgr.getInstance();
    }

    /**
     * queryDeviceVersion
     *
     * @return String
     */
    public String queryDeviceVersion() {
        String version = "";
        // The version is read in connection state 1 or 2, while the serial number and name below
        // require state 2 only.
        if (FatBleConnectManager.getInstance().getConnectState() == 2
                || FatBleConnectManager.getInstance().getConnectState() == 1) {
            version = FatBleConnectManager.getInstance().getSoftVersion();
        }
        LogUtils.error(TAG, "queryDeviceVersion(): " + version);
        return version;

    }

    /**
     * queryDeviceSN
     *
     * @return String
     */
    public String queryDeviceSN() {
        String sn = "";
        // In any state other than 2 the empty default is returned without asking the connection
        // manager for the serial number.
        if (FatBleConnectManager.getInstance().getConnectState() == 2) {
            sn = FatBleConnectManager.getInstance().getSn();
        }
        LogUtils.error(TAG, "queryDeviceSN(): " + sn);
        return sn;
    }

    /**
     * queryDeviceName
     *
     * @return String
     */
    public String queryDeviceName() {
        String name = "";
        if (FatBleConnectManager.getInstance().getConnectState() == 2) {
            name = FatBleConnectManager.getInstance().getBluetoothDevice().getName();
        }
        LogUtils.error(TAG, "queryDeviceName(): " + name);
        return name;
    }

    private ResultCallback2<DeviceVersion> versionCallback = null;

    private DataCallback versionListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            // Parsing starts at offset 1 of the reply; an empty reply produces no callback.
            if (data.length > 0 && versionCallback != null) {
                versionCallback.onResult(0, ScaleDataParser.parseDeviceVersion(data, 1));
            }
        }
    };

    private ResultCallback2<Integer> statusCallback = null;

    private DataCallback statusListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            // The first reply byte is reported as the status with code 0; a null or empty reply
            // produces no call.
            if (data != null && data.length > 0) {
                statusCallback.onResult(0, ByteReader.readByte(data, 0));
            }
        }
    };
}
