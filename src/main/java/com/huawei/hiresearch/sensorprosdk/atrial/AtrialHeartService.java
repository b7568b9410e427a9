/*
 * Runs the atrial-heart command set on top of SensorBaseService. It sends collection start and
 * stop requests, decodes replies to commands 1 to 4, and intercepts packets whose second byte is
 * 0x05 so their decoded atrial samples go to a registered listener. The single shared instance
 * comes from getInstance, and the listener set by setCallback is read for each intercepted packet.
 */
package com.huawei.hiresearch.sensorprosdk.atrial;

import com.huawei.hiresearch.sensorprosdk.callback.Result;
import com.huawei.hiresearch.sensorprosdk.callback.ResponseCallback;
import com.huawei.hiresearch.sensorprosdk.datatype.atrial.AtrialDataInfo;
import com.huawei.hiresearch.sensorprosdk.devicemgr.d.SensorBaseService;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;
import com.huawei.hiresearch.sensorprosdk.utils.PacketParser;

import java.util.List;

public class AtrialHeartService extends SensorBaseService {

    private static AtrialHeartService instance;
    private ResponseCallback<List<AtrialDataInfo>> callback = null;

    private static Object lock = new Object();

    private AtrialHeartService() {
        super(35);
    }

    public static AtrialHeartService getInstance() {
        if (instance == null) {
            instance = new AtrialHeartService();
        }
        return instance;
    }

    @Override
    public boolean shouldDiscard(byte[] data) {
        boolean discard = false;
        // The length check guards the data[1] read, so a null or one-byte packet is never
        // discarded here.
        if (null != data && data.length > 1 && data[1] == (byte) 0x05) {
            //房颤数据上报
            discard = true;
            // The packet is still discarded when no callback is set, and its data is then dropped
            // without parsing.
            if (null != callback) {
                Result<List<AtrialDataInfo>> result = AtrialDataParser.parse(data);
                // A listener exception is logged and swallowed so it cannot escape shouldDiscard.
                try {
                    callback.onResponse(result.getCode(), result.getData());
                } catch (Exception e) {
                    LogUtils.error("AtrialHeartService", "atrialCallback onResponse error=" + e.getMessage());
                }
            }
        }
        return discard;
    }

    @Override
    public Result parseResponse(int commandId, byte[] data) {
        // Null is returned for packets too short to hold a command byte and for command bytes
        // outside 1 to 4.
        if (null == data || data.length <= 1) {
            return null;
        }
        LogUtils.info("AtrialHeartService", "receive,data commandId=" + data[1]);
        switch (data[1]) {
            case 0x01: {
                return PacketParser.parseResult(data);
            }
            case 0x02: {
                return PacketParser.parseResult(data);
            }
            case 0x03: {
                return PacketParser.parseResult(data);
            }
            case 0x04: {
                return PacketParser.parseResult(data);
            }
        }
        return null;
    }

    /**
     * 采集
     *
     * @param action   1 starts the collection, 2 stops it
     * @param callback 控制结果回调
     */
    public void requestCollect(int action, ResponseCallback<byte[]> callback) {
        // The payload is tag 1, then the length from getTotalLengthHex(1), then the action in
        // hex. It is sent as command 3.
        final String actionHex = HEXUtils.intToHex(action);
        final String lengthHex = HEXUtils.getTotalLengthHex(1);
        final String dataStr = HEXUtils.intToHex(1) + lengthHex + actionHex;
        sendCommandWithCallback(3, dataStr, callback);
    }

    public void setCallback(ResponseCallback<List<AtrialDataInfo>> callback) {
        // The write happens under lock, and passing null stops delivery of atrial reports.
        synchronized (lock) {
            this.callback = callback;
        }
    }
}
