/*
 * Connects two scale notification channels to app callbacks. init fetches the singleton channels
 * and FatDeviceMgr; registerNotify enables notifications on both channels and attaches one
 * listener to each. A state frame passes its first byte to stateCallback. A data frame is parsed
 * into a FatNotifyData, given to each data callback, and then followed by sending the data
 * channel's command through deviceMgr.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.ble;

import com.huawei.hiresearch.sensorfat.callback.ResultCallback2;
import com.huawei.hiresearch.sensorfat.devicemgr.FatDeviceMgr;
import com.huawei.hiresearch.sensorfat.devicemgr.callback.DataCallback;
import com.huawei.hiresearch.sensorfat.devicemgr.extended.DeviceModel3002;
import com.huawei.hiresearch.sensorfat.devicemgr.gatt.notify.state.DeviceModel2005;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.ByteReader;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.ScaleDataParser;
import com.huawei.hiresearch.sensorfat.model.scale.FatNotifyData;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Notify response controller of the scale, which is responsible for the registration and
 * management of the scale result data and state data response methods.
 */
public class NotifyManager {
    private static final String TAG = "NotifyManager";
    /**
     * All channels are static and stay null until init() runs. init() must precede registerNotify
     * and any incoming frame.
     */
    private static DeviceModel3002 dataChannel; // 体测数据交互通道
    private static DeviceModel2005 stateChannel;
    private static List<ResultCallback2<FatNotifyData>> dataCallbacks = new ArrayList<>();
    private static ResultCallback2<Integer> stateCallback;
    private static FatDeviceMgr deviceMgr;
    /**
     * Ignores empty frames and reads only byte 0; the state is logged even when no callback is
     * set.
     */
    private static DataCallback stateListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            if (data.length > 0) {
                if (stateCallback != null) {
                    stateCallback.onResult(0, ByteReader.readByte(data, 0));
                }
                LogUtils.info(TAG, "[Scale]: device report state:" + ByteReader.readByte(data, 0));
            }
        }
    };
    /**
     * A non-empty frame is parsed as a measurement from offset 0, and its type is read from byte
     * 26.
     */
    private static DataCallback dataListener = new DataCallback() {
        @Override
        public void onData(byte[] data) {
            if (data.length > 0) {
                FatNotifyData notifyData = new FatNotifyData();
                notifyData.setMeasureData(ScaleDataParser.parseFatMeasure(data, 0));
                notifyData.setType(ByteReader.readByte(data, 26));
                if (dataCallbacks.size() > 0) {
                    for (ResultCallback2<FatNotifyData> callback : dataCallbacks) {
                        callback.onResult(0, notifyData);
                    }
                }
                // Runs for every non-empty frame, after the callbacks and even when none are
                // registered.
                deviceMgr.sendDeviceCommand(dataChannel);
            }
        }
    };

    /**
     * 初始化消息通道
     */
    public static void init() {
        dataChannel = DeviceModel3002.getInstance();
        stateChannel = DeviceModel2005.getInstance();
        deviceMgr = FatDeviceMgr.getInstance();
    }

    /**
     * 注册监听器
     */
    public static void registerNotify() {
        // init must have run, because both channels are dereferenced here.
        LogUtils.info(TAG, "[Scale]: registerNotify(): start!");
        dataChannel.enableNotification();
        dataChannel.addListener(dataListener);
        stateChannel.enableNotification();
        stateChannel.addListener(stateListener);
    }
}
