/*
 * Manages Bluetooth sensor devices for the SDK: scanning with name filters, connecting to a known
 * identifier by rediscovering it, disconnecting, registering, and broadcasting connection state to
 * registered listeners, plus time-sync, battery and bond packets. Scan hits flow from
 * HwDeviceManager into a DeviceCallback from createDiscoverListener, which filters by name and
 * removes duplicates through scannedDevices before calling the caller's discover callback. connect
 * starts a discovery and, when the wanted address appears, hands it to connectDevice, which also
 * requires the device to be in the controller's scan result. Device info updates arrive through
 * the callback from createDeviceInfoCallback, are converted, sent to stateCallbacks and drive
 * ConnectionManager, while incoming packets are routed by command byte in onReceive.
 */
package com.huawei.hiresearch.sensorprosdk.devicecontrol;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.huawei.hiresearch.sensorprosdk.SensorApplication;
import com.huawei.hiresearch.sensorprosdk.callback.Result;
import com.huawei.hiresearch.sensorprosdk.callback.ResponseCallback;
import com.huawei.hiresearch.sensorprosdk.common.utils.CheckUtils;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SensorProDeviceInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.device.SupportVersion;
import com.huawei.hiresearch.sensorprosdk.devicemgr.HwDeviceManager;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener.DeviceCallback;
import com.huawei.hiresearch.sensorprosdk.devicemgr.d.SensorBaseService;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceDiscoverCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProDeviceStateCallback;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;
import com.huawei.hiresearch.sensorprosdk.utils.PacketParser;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceManagerService extends SensorBaseService {
    private static final String TAG = "DeviceManagerService";
    /**
     * Held while reading the controller's used device list in getActiveDevice and
     * getConnectedDevice.
     */
    private final Object lock = new Object();
    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static DeviceManagerService sService;

    /**
     * Addresses already reported during the current filtered scan; startScan replaces it with an
     * empty list, so duplicates are suppressed per scan only, and the unfiltered discovery used by
     * connect never touches it.
     */
    private List<BluetoothDevice> scannedDevices;
    private HwDeviceManager deviceController;
    /**
     * Listeners keyed by registration id; registering an id again replaces its earlier listener.
     */
    private Map<String, SensorProDeviceStateCallback> stateCallbacks;
    private ConnectionManager connectionManager;

    /**
     * constructor
     */
    private DeviceManagerService() {
        super(1);
        deviceController = HwDeviceManager.getInstance();
        stateCallbacks = new HashMap<>(2);
        connectionManager = ConnectionManager.getInstance();
    }

    /**
     * Get the singleton instance.
     *
     * @return DeviceManagerService instance
     */
    public static DeviceManagerService getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer check from each building an instance.
        if (sService == null) {
            synchronized (DeviceManagerService.class) {
                if (sService == null) {
                    sService = new DeviceManagerService();
                }
            }
        }
        return sService;
    }

    @Override
    protected ResponseCallback<DeviceInfo> createDeviceInfoCallback() {
        // Receives device info changes; each one is converted and broadcast first, then used to
        // update the ConnectionManager.
        return new ResponseCallback<DeviceInfo>() {
            @Override
            public void onResponse(int errorCode, DeviceInfo result) {
                handleDeviceInfo(errorCode, result);
            }

            public void handleDeviceInfo(int errorCode, DeviceInfo deviceInfo) {
                SensorProDeviceInfo info = convertDeviceInfo(deviceInfo);
                LogUtils.info(TAG, "getDeviceListener:" + deviceInfo.toString());
                // Listeners always receive code 0 here; the errorCode given to the response is not
                // forwarded.
                notifyStateCallbacks(0, info);

                // State 2 is the value getConnectedDevice treats as connected: the connection
                // bookkeeping is reset and the address becomes the target. States 3 and 4 update
                // the stored device, and any other state is only broadcast.
                if (deviceInfo.getConnectState() == 2) {
                    connectionManager.resetConnection();
                    connectionManager.setTargetIdentify(deviceInfo.getDeviceAddress());
                } else if (deviceInfo.getConnectState() == 3 ||
                    deviceInfo.getConnectState() == 4) {
                    connectionManager.updateDevice(deviceInfo);
                }
            }
        };
    }

    /**
     * Copies the controller's fields into the SDK-facing type; the item type is looked up from the
     * device name through CheckUtils.
     */
    private SensorProDeviceInfo convertDeviceInfo(DeviceInfo deviceInfo) {
        SensorProDeviceInfo info = new SensorProDeviceInfo();
        info.setDeviceName(deviceInfo.getDeviceName());
        info.setDeviceIdentify(deviceInfo.getDeviceAddress());
        info.setDeviceConnectState(deviceInfo.getConnectState());
        info.setVersion(deviceInfo.getSoftwareVersion());
        info.setProductType(deviceInfo.getProductType());
        info.setDeviceModel(deviceInfo.getDeviceModel());
        info.setDeviceItemType(CheckUtils.getDeviceItemType(SensorApplication.getContext(),
            deviceInfo.getDeviceName()));
        return info;
    }

    /**
     * Used by connect: names is null, so every non-null device found is forwarded unfiltered. Bind
     * type 2 needs coarse location permission; without it the callback gets 120006 and no scan
     * starts.
     */
    private void startDiscovery(int bindType, SensorProDeviceDiscoverCallback discoverCallback) {
        if (bindType == 2 && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            discoverCallback.onFailure(120006);
            return;
        }
        deviceController.startScanWithCallback(bindType, createDiscoverListener(null, discoverCallback));
    }


    /**
     * Linear search by address over this scan's accepted devices; entries with a null address are
     * skipped. Example: if "AA:01" was already added, a second hit for "AA:01" returns true and is
     * dropped.
     */
    private boolean isRepeatDevice(BluetoothDevice device) {
        for (BluetoothDevice dev : scannedDevices) {
            if (dev == null || dev.getAddress() == null) {
                continue;
            }
            if (dev.getAddress().equals(device.getAddress())) {
                LogUtils.info(TAG, "repeat deviceName=" + device.getName());
                return true;
            }
        }
        return false;
    }

    /**
     * start scan devices .
     *
     * @param names Name scope
     * @param discoverCallback Callback for discovering devices
     */
    public void startScan(List<String> names, SensorProDeviceDiscoverCallback discoverCallback) {
        // Checks run in this order, each ending the call with its code: empty list 120003,
        // Bluetooth off 120004, unsupported first name 120001, missing location permission for
        // type 2 120006.
        if (names.isEmpty()) {
            discoverCallback.onFailure(120003);
            return;
        }
        LogUtils.info(TAG, "begin to scan device,support=" + names.get(0));

        if (!isBluetoothEnabled()) {
            discoverCallback.onFailure(120004);
            return;
        }
        // Only the first name decides support and the Bluetooth type, but every name in the list
        // is used when filtering results.
        String scanName = names.get(0);
        if (!CheckUtils.checkSupport(SensorApplication.getContext(), scanName)) {
            discoverCallback.onFailure(120001);
            return;
        }
        SupportVersion version = CheckUtils.getSupport(SensorApplication.getContext(), scanName);
        if (version.getBTType() == 2
            && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            discoverCallback.onFailure(120006);
            return;
        }
        // Must be set before the scan starts, because the listener adds to this list on each
        // accepted device.
        scannedDevices = new ArrayList<>();
        deviceController.startScanWithCallback(version.getBTType(), createDiscoverListener(names, discoverCallback));
    }

    /**
     * stop scan devices.
     */
    public void stopScan() {
        deviceController.stopScan();
    }

    /**
     * check if bluetooth is enable.
     *
     * @return result
     */
    private boolean isBluetoothEnabled() {
        // The default adapter is null on hardware without Bluetooth, so it is checked before
        // isEnabled.
        return BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    /**
     * check if app has permission
     *
     * @param permission permission string
     * @return result
     */
    private boolean hasPermission(String permission) {
        // Checked against the application context from SensorApplication.
        return ContextCompat.checkSelfPermission(SensorApplication.getContext(),
            permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * check if a device name is in the scope
     *
     * @param device bluetooth device
     * @param names device name scope
     * @return result
     */
    private boolean matchesNameFilter(BluetoothDevice device, List<String> names) {
        // Case-insensitive substring match: a device named "ABC-123" matches filter "abc" but not
        // "abd". The caller must rule out a null device name first.
        for (String filterName : names) {
            if (device.getName().toLowerCase().contains(filterName.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * create Discover Listener
     *
     * @param names device name scope, may be null
     * @param discoverCallback Callback for discovering
     * @return Discover Listener callback
     */
    private DeviceCallback createDiscoverListener(final List<String> names,
        final SensorProDeviceDiscoverCallback discoverCallback) {
        // With no names, every non-null device is forwarded, repeats included. With names, a
        // device must have a non-empty name, match a filter and be new in scannedDevices.
        return new DeviceCallback() {
            @Override
            public void onDeviceFound(BluetoothDevice device) {
                if (device == null) {
                    return;
                }
                LogUtils.info("onDeviceDiscovered name=" + device.getName());
                if (names == null || names.isEmpty()) {
                    discoverCallback.onDeviceDiscovered(device);
                    return;
                }
                // The empty-name check comes first so matchesNameFilter never sees a null name,
                // and the repeat check comes before the add so each address is reported once per
                // scan.
                if (!TextUtils.isEmpty(device.getName())
                    && matchesNameFilter(device, names) && !isRepeatDevice(device)) {
                    LogUtils.info("add name=" + device.getName());
                    scannedDevices.add(device);
                    discoverCallback.onDeviceDiscovered(device);
                }
            }

            @Override
            public void onDiscoveryFinished() {
                discoverCallback.onDeviceDiscoveryFinished();
            }

            @Override
            public void onDiscoveryCanceled() {
                discoverCallback.onDeviceDiscoveryCanceled();
            }
        };
    }

    /**
     * register device.
     *
     * @param deviceInfo device to register
     * @param bindType bind type
     */
    public void registerDevice(SensorProDeviceInfo deviceInfo, int bindType) {
        // Builds a controller DeviceInfo from the SDK identifier and name; if the name has no
        // supported version the call returns quietly and nothing is registered.
        DeviceInfo info = new DeviceInfo();
        info.setDeviceAddress(deviceInfo.getDeviceIdentify());
        info.setDeviceName(deviceInfo.getDeviceName());
        SupportVersion version = CheckUtils.getSupport(SensorApplication.getContext(),
                deviceInfo.getDeviceName());
        if (version == null) {
            return;
        }
        info.setBindState(version.getBTType());
        // The target is set before addDevice, so the manager already knows which identifier to
        // track when the device is added.
        connectionManager.setTargetIdentify(deviceInfo.getDeviceIdentify());
        connectionManager.addDevice(info, bindType);
    }

    /**
     * connect device.
     *
     * @param device BluetoothDevice
     * @param deviceCallback callback for device
     */
    public void connectDevice(BluetoothDevice device, SensorProCallback<String> deviceCallback) {
        // The device must pass two checks: its name must be supported (else 120003), and its
        // address must appear, ignoring case, in the controller's latest scan result (else
        // 120005).
        if (!CheckUtils.checkSupport(SensorApplication.getContext(), device.getName())) {
            deviceCallback.onResponse(120003, "connect device type is not supported");
            return;
        }
        boolean isScan = false;
        for (BluetoothDevice scanDevice : deviceController.getScanResult()) {
            if (scanDevice.getAddress().equalsIgnoreCase(device.getAddress())) {
                isScan = true;
                break;
            }
        }
        if (!isScan) {
            deviceCallback.onResponse(120005, "connect device is not scan device");
            return;
        }
        // Clears the previous connection state before asking the controller to connect.
        connectionManager.resetConnection();
        deviceController.connectDevice(device);
        // The success code 0 is reported as soon as the controller call returns.
        deviceCallback.onResponse(0, "");
    }

    public void addStateCallback(String registerID, SensorProDeviceStateCallback stateCallback) {
        // Rebuilt if null, so a listener can always be stored.
        if (stateCallbacks == null) {
            stateCallbacks = new HashMap<>();
        }
        stateCallbacks.put(registerID, stateCallback);
    }

    public void removeStateCallback(String registerID) {
        stateCallbacks.remove(registerID);
    }

    /**
     * Connects by rediscovering the device: Bluetooth must be on, the name must map to a supported
     * version, and a discovery must see the identifier's address before connectDevice is called.
     */
    public void connect(final SensorProDeviceInfo info, final SensorProCallback<String> callback) {
        if (!isBluetoothEnabled()) {
            callback.onResponse(120004, "bluetooth is closed");
            // With Bluetooth off, the caller gets 120004 and listeners also get state 4 with code
            // 120004.
            info.setDeviceConnectState(4);
            notifyStateCallbacks(120004, info);
            return;
        }
        final SupportVersion version = CheckUtils.getSupport(SensorApplication.getContext(), info.getDeviceName());
        if (version != null) {
            // Listeners get state 1 with code 0 before discovery begins.
            info.setDeviceConnectState(1);
            notifyStateCallbacks(0, info);

            startDiscovery(version.getBTType(), new SensorProDeviceDiscoverCallback() {
                // found turns true once the target address is seen. finished starts true and
                // becomes false on the first discovered device, so a cancel reports failure only
                // if some device was seen and discovery had not finished. Example: a cancel with
                // no devices seen leaves finished true, and nothing is reported.
                boolean found = false;
                boolean finished = true;

                @Override
                public void onDeviceDiscovered(BluetoothDevice btDevice) {
                    LogUtils.info("onDeviceDiscovered name=" + btDevice.getName());
                    finished = false;
                    // The stored identifier is compared with the Bluetooth address, ignoring case.
                    if (btDevice.getAddress().equalsIgnoreCase(info.getDeviceIdentify())) {
                        found = true;
                        // connectDevice reports its own result, success or error, to the same
                        // callback.
                        connectDevice(btDevice, callback);
                    }
                }

                @Override
                public void onDeviceDiscoveryFinished() {
                    finished = true;
                    if (!found) {
                        callback.onResponse(120005, "can not discover distinct device");
                        setDisconnected(info, 120005);
                    }
                }

                @Override
                public void onDeviceDiscoveryCanceled() {
                    if (!found) {
                        if (!finished) {
                            callback.onResponse(120005, "can not discover distinct device");
                            setDisconnected(info, 120005);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    finished = true;
                    if (!found) {
                        callback.onResponse(120003, "can not discover distinct device");
                        setDisconnected(info, 120003);
                    }
                }
            });
        } else {
            callback.onResponse(120003, "connect device type is not supported");
            setDisconnected(info, 120003);
        }
    }

    /**
     * set disconnected state
     *
     * @param info device info
     * @param code error code
     */
    private void setDisconnected(SensorProDeviceInfo info, int code) {
        info.setDeviceConnectState(4);
        notifyStateCallbacks(code, info);
    }

    public void disconnect(SensorProDeviceInfo info) {
        // A connected device with a different address ends the call with only a log; when nothing
        // is connected, disconnectCurrent still runs to clear the target and reset the connection.
        if (getConnectedDevice() != null) {
            if (!getConnectedDevice().getDeviceAddress().equalsIgnoreCase(info.getDeviceIdentify())) {
                LogUtils.error(TAG, "device not connect");
                return;
            }
        }

        disconnectCurrent();
    }

    /**
     * disconnect current device
     */
    public void disconnectCurrent() {
        // The controller disconnect is skipped when nothing is connected, but the target is always
        // cleared and the connection reset.
        DeviceInfo device = getConnectedDevice();
        if (device != null) {
            deviceController.disconnectDevice(device.getDeviceAddress());
        }
        connectionManager.setTargetIdentify("");
        connectionManager.resetConnection();
    }

    /**
     * Disconnection
     */
    public void disconnectDevice(final SensorProDeviceInfo info, final SensorProCallback<String> callback) {
        // A different connected device also gets code 0 on the callback, just as a successful
        // removal does.
        if (getConnectedDevice() != null) {
            if (!getConnectedDevice().getDeviceAddress().equalsIgnoreCase(info.getDeviceIdentify())) {
                LogUtils.error(TAG, "device not connect");
                callback.onResponse(0, null);
                return;
            }
        }
        // When no used device matches, findDeviceByIdentify returns a placeholder built from the
        // identifier, and removal is tried with that.
        DeviceInfo deviceInfo = findDeviceByIdentify(info.getDeviceIdentify());
        if (deviceInfo != null) {
            deviceController.removeUsedDeviceInfo(deviceInfo);
        } else {
            LogUtils.error(TAG, "device not error.");
        }
        connectionManager.setTargetIdentify("");
        connectionManager.resetConnection();
        callback.onResponse(0, null);
    }

    /**
     * The user get the active device.
     *
     * @return active device info.
     */
    public DeviceInfo getActiveDevice() {
        synchronized (lock) {
            if (deviceController != null) {
                List<DeviceInfo> deviceList = deviceController.getUsedDeviceList();
                if (deviceList == null) {
                    return null;
                }
                for (DeviceInfo deviceInfo : deviceList) {
                    if (1 == deviceInfo.getConnectMode()) {
                        return deviceInfo;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * The user get the connected device.
     *
     * @return connected device info.
     */
    public DeviceInfo getConnectedDevice() {
        synchronized (lock) {
            if (deviceController != null) {
                List<DeviceInfo> deviceList = deviceController.getUsedDeviceList();
                if (deviceList == null) {
                    return null;
                }
                for (DeviceInfo deviceInfo : deviceList) {
                    if (2 == deviceInfo.getConnectState()) {
                        return deviceInfo;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * find the register device in the list
     *
     * @param address unique identification
     * @return DeviceInfo
     */
    public DeviceInfo findDeviceByIdentify(String address) {
        // Matches addresses ignoring case and skips entries with a null address; with no match the
        // result is a new placeholder from createDeviceInfo, not null.
        List<DeviceInfo> deviceList = deviceController.getUsedDeviceList();
        for (DeviceInfo info : deviceList) {
            if (info.getDeviceAddress() != null && info.getDeviceAddress().equalsIgnoreCase(address)) {
                return info;
            }
        }

        return createDeviceInfo(address);
    }

    /**
     * [time sync].
     */
    public void syncTime(long timestamp, ResponseCallback callback) {
        // Builds a hex string: "01", "04", then the timestamp from int2Uint32Hex, followed by "02"
        // and "020000". It is sent as command 5, whose reply is handled in onReceive.
        String timeTlv = "01" + "04"
             + HEXUtils.int2Uint32Hex(timestamp);
        String timeAndZoneTlvs = timeTlv + "02" + "020000";
        sendCommandWithCallback(5, timeAndZoneTlvs, callback);
    }

    /**
     * Get device's battery level.
     *
     * @param callback callback for battery change
     */
    public void requestBatteryLevel(ResponseCallback callback) {
        DeviceInfo activeDevice = getActiveDevice();
        // The payload is "0100" by default and "0800" when the active device's category is 0; the
        // reply comes back as command 8.
        String content = "0100";
        if (activeDevice != null) {
            if (activeDevice.getDeviceCategory() == 0) {
                content = "0800";
            }
        }
        sendCommandWithCallback(8, content, callback);
    }

    /**
     * parse battery level
     *
     * @param result byte array
     * @return battery level
     */
    private int parseBatteryLevel(byte[] result) {
        // A reply with byte 2 equal to 127 and more than three bytes is logged and gives 0. For
        // category 0, byte 14 is the level. Otherwise the hex from character 8 on, which is every
        // byte after the fourth, is read as base 16. Either result is capped at 100. Example:
        // bytes 01 08 03 01 5A give "5A" = 90, and 6E (110) is capped to 100.
        DeviceInfo activeDevice = getActiveDevice();
        int batteryMax = 100;
        if (activeDevice != null && activeDevice.getDeviceCategory() == 0) {
            // V0 design
            if (result.length > 3 && 127 == result[2]) {
                LogUtils.error(TAG, "getResult() get V0 battery level timeout.");
            } else {
                return result[14] <= batteryMax ? result[14] : batteryMax;
            }
        } else {
            // !V0 design.
            if (result.length > 3 && 127 == result[2]) {
                LogUtils.error(TAG, "getResult() get !V0 battery level timeout.");
            } else {
                try {
                    String response = HEXUtils.byteToHex(result);
                    int battery = Integer.parseInt(response.substring(8, response.length()), 16);
                    return battery <= batteryMax ? battery : batteryMax;
                } catch (NumberFormatException e) {
                    // A suffix that is not valid hex, or too large for an int, lands here and the
                    // method returns 0.
                    LogUtils.error(TAG, "Exception = " + e.getMessage());
                }
            }
        }
        return 0;
    }

    /**
     * Placeholder for an unknown identifier: the address doubles as the name, product type is -1,
     * and connect mode and state are 0.
     */
    private DeviceInfo createDeviceInfo(String address) {
        DeviceInfo info = new DeviceInfo();
        info.setConnectMode(0);
        info.setConnectState(0);
        info.setDeviceName(address);
        info.setProductType(-1);
        info.setDeviceAddress(address);
        return info;
    }

    private void notifyStateCallbacks(int code, SensorProDeviceInfo deviceInfo) {
        LogUtils.info(TAG, "report device state="
            + (deviceInfo != null ? deviceInfo.getDeviceConnectState() : null));
        // Every non-null listener is called; an exception from one is logged so later listeners
        // are still notified. deviceInfo may be null, as from reportResponseError.
        for (SensorProDeviceStateCallback callback : stateCallbacks.values()) {
            if (callback != null) {
                try {
                    callback.onResponse(code, deviceInfo);
                } catch (Exception e) {
                    LogUtils.error(TAG, "device on response failed," + e.getMessage());
                }
            }
        }
    }

    /**
     * process all data
     *
     * @param deviceInfo device info
     * @param dataLength data length
     * @param bytesRaw data
     */
    @Override
    public void onReceive(final DeviceInfo deviceInfo, int dataLength, byte[] bytesRaw) {
        // Byte 1 is the command id, so packets of fewer than two bytes are dropped.
        if (bytesRaw != null && bytesRaw.length > 1) {
            byte commandId = bytesRaw[1];
            LogUtils.info(TAG, "receive,data commandId= " + commandId);
            switch (bytesRaw[1]) {
                case 5: // TIME_SYNC = 0x05
                    // Parse error code.
                    int errorCode = PacketParser.parseResultCode(bytesRaw);
                    // 100000 is the code treated as success; any other code is dispatched with
                    // null data under the received command id.
                    if (errorCode != 100000) {
                        dispatchCallback(commandId, errorCode, null);
                        break;
                    }
                    // On success the parsed result code is dispatched again as the data for
                    // command 5.
                    dispatchCallback(5, 100000,
                             PacketParser.parseResultCode(bytesRaw));
                    break;
                case 8: // GET_BATTERYLEVEL = 0x08
                    // Parse error code.
                    int getBatteryLevelErrCode = PacketParser.parseResultCode(bytesRaw);
                    if (getBatteryLevelErrCode != 100000) {
                        dispatchCallback(commandId, getBatteryLevelErrCode, null);
                        break;
                    }
                    // Parse battery level.
                    int batteryLevel = parseBatteryLevel(bytesRaw);
                    dispatchCallback(8, 100000, batteryLevel);
                    break;
                case 28: // Bond.
                    // Bond requests are answered directly and dispatch no callback.
                    handleBondRequest(bytesRaw);
                    break;
                default:
                    break;
            }
        } else {
            LogUtils.warn(TAG, "discard the receive msg! ");
        }
    }

    private void reportResponseError() {
        LogUtils.info(TAG, "wsignal get response 011C error");
        // Broadcasts code 500003 with no device info.
        notifyStateCallbacks(500003, null);
    }

    /**
     * process process Bond Request
     *
     * @param bytesRaw bytes data
     */
    private void handleBondRequest(byte[] bytesRaw) {
        LogUtils.info(TAG, "processBond:" + HEXUtils.byteToHex(bytesRaw));
        // A packet with byte 2 equal to 127 is reported to listeners as an error and gets no
        // reply; otherwise the three-byte payload 01 01 00 is sent back on command 28.
        if (bytesRaw.length > 3 && 127 == bytesRaw[2]) {
            reportResponseError();
        } else {
            ByteBuffer byteBuffer = ByteBuffer.allocate(3);
            int bondStateOnTip = 0x01;
            byteBuffer.put((byte) bondStateOnTip);

            int bondState  = 0x01;
            byteBuffer.put((byte) bondState);

            byteBuffer.put((byte) 0x00);

            LogUtils.info(TAG, "send respone message bond status:" + HEXUtils.byteToHex(byteBuffer.array()));
            sendRawCommand(28, byteBuffer.array());
        }
    }

    /**
     * Logs the response and returns an unknown-error result.
     */
    @Override
    public Result parseResponse(int dataLength, byte[] rawData) {
        // Every response passed here yields code 500001 with no data, whatever its content.
        LogUtils.info(TAG, "getResult(): " + HEXUtils.byteToHex(rawData));
        return new Result<>(500001, null);
    }
}
