/*
 * A singleton that sends a user identifier to the scale as a zero-padded 30-byte field and reports
 * the device's reply to the most recent caller. setHuid stores the callback and registers the
 * listener before sending. The listener passes the reply's first byte as the result code, with a
 * fixed value of 0f.
 */
package com.huawei.hiresearch.sensorfat.service;

import com.huawei.hiresearch.sensorfat.callback.ResultCallback2;
import com.huawei.hiresearch.sensorfat.devicemgr.FatDeviceMgr;
import com.huawei.hiresearch.sensorfat.devicemgr.callback.DataCallback;
import com.huawei.hiresearch.sensorfat.devicemgr.singletons.DeviceModel1010;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.ByteReader;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.HexUtils;

import java.util.Arrays;

/**
 * The FatDeviceUserService class
 */
public class FatDeviceUserService {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile FatDeviceUserService instance;

    private ResultCallback2<Float> callback;

    private FatDeviceMgr deviceManager;

    private DeviceModel1010 huidCommand;

    private FatDeviceUserService() {
        huidCommand = DeviceModel1010.getInstance();
        deviceManager = FatDeviceMgr.getInstance();
    }

    /**
     * getInstance
     *
     * @return FatDeviceUserService
     */
    public static FatDeviceUserService getInstance() {
        if (instance == null) {
            synchronized (FatDeviceUserService.class) {
                if (instance == null) {
                    instance = new FatDeviceUserService();
                }
            }
        }
        return instance;
    }

    /**
     * setHuid
     *
     * @param huid huid
     * @param resultCallback resultCallback
     */
    public void setHuid(String huid, ResultCallback2<Float> resultCallback) {
        // A null id or callback returns without sending anything or calling back.
        if (resultCallback == null || huid == null) {
            return;
        }
        callback = resultCallback;
        huidCommand.addListener(dataListener);
        byte[] paddedHuid = new byte[30];
        Arrays.fill(paddedHuid, (byte) 0);
        // The identifier uses the platform default charset. A 12-byte id leaves 18 trailing zeros,
        // and ids of 30 bytes or more keep only their first 30.
        byte[] huidBytes = huid.getBytes();
        int huidLength = huidBytes.length;
        if (huidLength < 30) {
            System.arraycopy(huidBytes, 0, paddedHuid, 0, huidLength);
        } else {
            System.arraycopy(huidBytes, 0, paddedHuid, 0, 30);
        }
        huidCommand.setHexData(HexUtils.bytesToHex(paddedHuid));
        deviceManager.sendDeviceCommand(huidCommand);
    }

    private DataCallback dataListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            // An empty reply produces no callback, and this class arms no timeout.
            if (data.length > 0) {
                callback.onResult(ByteReader.readByte(data, 0), 0f);
            }
        }
    };
}
