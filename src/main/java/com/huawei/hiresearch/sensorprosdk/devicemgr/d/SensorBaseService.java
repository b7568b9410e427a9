/*
 * Base class for one device service: it listens for packets of its service id, sends commands to
 * the device and matches replies to waiting callbacks. sendCommandWithCallback stores a callback
 * under "commandId_millis" and then sends. DispatchManager later passes the reply to onReceive,
 * which checks the result code and lets the subclass parse the payload. dispatchCallback then
 * removes the oldest pending callback for the same command id and calls it. Subclasses plug in
 * through parseResponse and the hook methods at the end.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.d;

import com.huawei.hiresearch.sensorprosdk.callback.Result;
import com.huawei.hiresearch.sensorprosdk.callback.ResponseCallback;
import com.huawei.hiresearch.sensorprosdk.devicemgr.DeviceStatusManager;
import com.huawei.hiresearch.sensorprosdk.devicemgr.HwDeviceManager;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.ResponseData;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;
import com.huawei.hiresearch.sensorprosdk.utils.PacketParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class SensorBaseService {
    /**
     * Keys have the form "commandId_millis", and every access holds the lock on this map.
     */
    private Map<String, ResponseCallback> callbacks = new HashMap<>();

    private int serviceId;

    /**
     * Only keys with the same command prefix are compared, so string order sorts them by
     * timestamp, oldest first, as long as the timestamps have the same number of digits.
     */
    private Comparator<String> keyComparator = new Comparator<String>() {
        @Override
        public int compare(String keyA, String keyB) {
            return compareKeys(keyA, keyB);
        }

        public int compareKeys(String keyA, String keyB) {
            return keyA.compareTo(keyB);
        }

        @Override
        public boolean equals(Object object) {
            return false;
        }
    };

    /**
     * This runs before the subclass constructor body, so an override of createDeviceInfoCallback
     * must not rely on subclass fields. The method is called twice, so an override that returns a
     * new object each time registers the second one.
     */
    public SensorBaseService(int serviceId) {
        this.serviceId = serviceId;
        DispatchManager.getInstance().register(HEXUtils.intToHex(serviceId).toUpperCase(Locale.US), this);
        if (createDeviceInfoCallback() != null) {
            DeviceStatusManager.getInstance()
                    .addCallback(String.valueOf(serviceId), createDeviceInfoCallback());
        }

    }

    /**
     * Any exception inside is logged and swallowed, so the dispatching thread never sees it.
     */
    public void onReceive(DeviceInfo deviceInfo, int dataLength, byte[] data) {
        try {
            if (data == null || data.length <= 1) {
                LogUtils.warn("SensorBaseService", "discard the receive msg! ");
                return;
            }

            byte commandId = data[1];
            LogUtils.info("SensorBaseService", "receive,data commandId=" + commandId + ",serviceid=" + serviceId);

            // Returning true here drops the packet after its command id is logged and before
            // parsing, so no callback is answered.
            if (shouldDiscard(data)) {
                return;
            }
            Result result = null;
            // 解析失败 or 解析成功都回调
            int resultCode = PacketParser.parseResultCode(data);
            // Only result code 100000 leads to parsing. Any other code gives a Result with that
            // code and no data, and onCommandError runs before the callback. A null from
            // parseResponse means no callback is answered.
            if (100000 == resultCode) {
                result = parseResponse(dataLength, data);
            } else {
                result = new Result<>(resultCode, null);
                onCommandError(commandId, resultCode);
            }

            if (result != null) {
                dispatchCallback(commandId, result.getCode(), result.getData());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.error("SensorBaseService", "receive data error:" + ex.getLocalizedMessage());
        }
    }

    public boolean sendCommand(int commandId, String dataStr) {
        if (!isDeviceConnected()) {
            LogUtils.info("SensorBaseService", "device status error.");
            return false;
        }
        ResponseData data = new ResponseData();
        data.setServiceId(serviceId);
        data.setCommandId(commandId);
        // The length comes from the string as given, while the payload comes from its upper-cased
        // form.
        data.setDataLength(HEXUtils.hexToBytes(dataStr).length);
        LogUtils.info("SensorBaseService",
                "sendDeviceCommand,seviceid=" + serviceId + ",the commandid=" + commandId + "the commandTLV str="
                        + dataStr);
        data.setPayload(HEXUtils.hexToBytes(dataStr.toUpperCase(Locale.US)));
        HwDeviceManager.getInstance().sendDeviceData(data);
        // true only means the packet was handed to HwDeviceManager, not that the device received
        // it.
        return true;
    }

    public boolean sendRawCommand(int commandId, byte[] rawData) {
        if (!isDeviceConnected()) {
            LogUtils.info("SensorBaseService", "device status error.");
            return false;
        }
        ResponseData data = new ResponseData();
        data.setServiceId(serviceId);
        data.setCommandId(commandId);
        data.setDataLength(rawData.length);
        LogUtils.info("SensorBaseService",
                "sendDeviceCommand,seviceid= " + serviceId + ",the commandid=" + commandId + "the command str="
                        + rawData);
        data.setPayload(rawData);
        HwDeviceManager.getInstance().sendDeviceData(data);
        return true;
    }

    public <T> void sendCommandWithCallback(int commandId, String dataStr, ResponseCallback<T> callback) {
        // When the device is not connected, the callback is answered at once with 120007 and is
        // never stored.
        if (!isDeviceConnected()) {
            callback.onResponse(120007, null);
            return;
        }
        LogUtils.info("SensorBaseService",
                "sendDeviceCommand,seviceid=" + serviceId + ",the commandid=" + commandId + "the commandTLV addToList str="
                        + dataStr);

        // The callback is stored before sending so that a fast reply can already find it. If the
        // connection drops between this check and sendCommand, the callback stays until it expires
        // or clearCallbacks runs.
        addCallback(commandId, callback);
        sendCommand(commandId, dataStr);
    }

    protected <T> void addCallback(int commandId, ResponseCallback<T> callback) {
        if (callback != null) {
            LogUtils.info("SensorBaseService", "addToList,seviceid=" + serviceId + ",the commandid=" + commandId);
            synchronized (callbacks) {
                removeExpiredCallbacks();
                // Two adds for the same command in the same millisecond share one key, so the
                // later callback replaces the earlier.
                callbacks.put(commandId + "_" + System.currentTimeMillis(), callback);
            }

        }
    }

    /**
     * The caller must hold the lock on callbacks. Entries at least 120000 ms old are dropped
     * without being answered, and timestamps are compared as strings. An entry added exactly
     * 120000 ms before now equals the cutoff and is removed; one added a millisecond later stays.
     */
    private void removeExpiredCallbacks() {
        Iterator<Map.Entry<String, ResponseCallback>> entryIt = callbacks.entrySet().iterator();

        Map.Entry<String, ResponseCallback> entry;
        String cutoff = String.valueOf(System.currentTimeMillis() - 120000L);
        while (entryIt.hasNext()) {
            entry = entryIt.next();
            String timestamp = entry.getKey().split("_")[1];
            if (cutoff.compareTo(timestamp) >= 0) {
                entryIt.remove();
            }
        }
    }

    /**
     * Unlike expiry, this answers every pending callback with 120012 and null data before emptying
     * the map.
     */
    protected void clearCallbacks() {
        synchronized (callbacks) {
            if (!callbacks.isEmpty()) {
                for (ResponseCallback callback : callbacks.values()) {
                    callback.onResponse(120012, null);
                }
            }
            callbacks.clear();
        }
    }

    protected <T> void dispatchCallback(int commandId, int error, T result) {
        LogUtils.info("SensorBaseService",
                "procCallback callback seviceid=" + serviceId + ",commandid=" + commandId + " error=" + error);
        // For an unsupported command, pending callbacks stay in place and only a log line is
        // written.
        if (isCommandSupported(commandId)) {
            List<String> matchingKeys = new ArrayList<>();
            ResponseCallback callback = null;
            synchronized (callbacks) {
                Set<String> keys = callbacks.keySet();
                for (String key : keys) {
                    String keyCommandId = key.split("_")[0];
                    if (String.valueOf(commandId).equals(keyCommandId)) {
                        matchingKeys.add(key);
                    }
                }
                // Taken out under the same lock it was picked in, so two replies never answer the
                // same callback, and a failing callback is never retried.
                if (!matchingKeys.isEmpty()) {
                    // Example: with keys "3_1000", "3_1005" and "13_1001" and command 3, the first
                    // two match, and "3_1000" is removed and answered.
                    Collections.sort(matchingKeys, keyComparator);
                    callback = callbacks.remove(matchingKeys.get(0));
                }
            }

            // The callback runs outside the lock, so a slow callback does not block threads adding
            // or answering others. Its exceptions are logged. If nothing matched, the reply is
            // dropped.
            if (callback != null) {
                try {
                    callback.onResponse(error, result);
                } catch (Exception ex) {
                    LogUtils.error("SensorBaseService", "on response error, ex=" + ex.getMessage());
                }
            }

        } else {
            LogUtils.info("SensorBaseService",
                    "not support seviceid=" + serviceId + " cmd=" + commandId + " error=" + error);
        }

    }

    public boolean isDeviceConnected() {
        // Only connect state 2 counts as connected for sending.
        return HwDeviceManager.getInstance().getConnectState() == 2;
    }

    /**
     * When this hook returns non-null, the result is registered with DeviceStatusManager under the
     * decimal service id.
     */
    protected ResponseCallback<DeviceInfo> createDeviceInfoCallback() {
        return null;
    }

    /**
     * This is called only for result code 100000, and returning null skips the callback.
     */
    public abstract Result<byte[]> parseResponse(int dataLength, byte[] message);

    public void onCommandError(int commandId, int errorCode) {

    }

    public boolean isCommandSupported(int commandId) {
        return true;
    }

    public boolean shouldDiscard(byte[] response) {
        return false;
    }

    /**
     * true makes DispatchManager run onReceive on its thread pool; false runs it on the thread
     * that delivered the packet.
     */
    public boolean isAsyncDispatch() {
        return false;
    }
}
