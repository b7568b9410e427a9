package com.huawei.hiresearch.sensorprosdk.devicemgr;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiresearch.sensorprosdk.SensorApplication;
import com.huawei.hiresearch.sensorprosdk.devicemgr.core.BtPairManager;
import com.huawei.hiresearch.sensorprosdk.devicemgr.core.CommandFactory;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener.DataCallback;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener.DeviceCallback;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener.DeviceInfoCallback;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener.StringCallback;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.ResponseData;
import com.huawei.hiresearch.sensorprosdk.devicemgr.connection.BtConnectionManager;
import com.huawei.hiresearch.sensorprosdk.devicemgr.d.DispatchManager;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that runs the connection handshake for one device at a time and keeps the list of
 * devices that completed it. Connect state 2 is the only value treated as handshake done;
 * sendDeviceData and the time-change push send nothing otherwise. The add and switch paths give
 * the connected entry connect mode 1 and demote the first entry already holding 1 to 0.
 */
public class HwDeviceManager {
    /**
     * defined Tag.
     */
    private static final String TAG = "HWDeviceMgr";

    /**
     * Static class instance.
     */
    private static HwDeviceManager instance;

    /**
     * Instance lock.
     */
    private static final Object instanceLock = new Object();

    /**
     * The connect state receiver.
     */
    private ConnectStateHandler handler;

    /**
     * Void private constructor.
     */
    private HwDeviceManager() {
        LogUtils.warn(TAG, "Init BTSDK.");
        // Field initializers run before this body even though the fields are declared at the end
        // of the class. So deviceInfoList, context, productTypeTable and the three callbacks
        // already exist here. The null initializer of btConnectionManager has already run and is
        // not applied again over this assignment.
        btConnectionManager = BtConnectionManager.getInstance();
        // Every status change and every received packet for this manager arrives through
        // deviceCallback. It is already set here for the same initialization-order reason.
        btConnectionManager.setDataCallback(deviceCallback);

        // context is taken from SensorApplication at construction. If it is null then, the
        // receivers are never registered and system time changes are never pushed for the life of
        // this singleton. One receiver is registered under three filters and onReceive checks the
        // action again.
        if (null != context) {
            // register the time change receiver.
            context.registerReceiver(timeChangeReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
            context.registerReceiver(timeChangeReceiver, new IntentFilter(Intent.ACTION_TIME_CHANGED));
            context.registerReceiver(timeChangeReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
        }

        // Set table bond callback function.
        if (null != productTypeTable) {
            // The pairing table reports addresses that lost their bond, and removeUsedDevice
            // drops the matching entries.
            productTypeTable.setBondCallback(bondCallback);
        }
        // The handler uses the shared send thread's looper, so connect-state listener calls run on
        // that thread, not on the thread that reported the change.
        final HandlerThread sendHandlerThread = ThreadManager.getInstance().getSendHandlerThread();
        handler = new ConnectStateHandler(sendHandlerThread.getLooper());
    }

    /**
     * Get a static instance.
     *
     * @return HwDeviceManager
     */
    public static HwDeviceManager getInstance() {
        // Lookup and creation share instanceLock, so the constructor and its receiver registration
        // run only once.
        synchronized (instanceLock) {
            if (null == instance) {
                instance = new HwDeviceManager();
            }
            return instance;
        }
    }

    /**
     * Set Connect State Listener.
     *
     * @param callback the callback for this operation.
     */
    public void setConnectStateListener(DeviceInfoCallback callback) {
        connectStateListener = callback;
    }

    /**
     * Stops a running scan of bracelets.
     */
    public void stopScan() {
        LogUtils.info(TAG, "Enter startScanDevices().");
        if (null != btConnectionManager) {
            btConnectionManager.stopScan();
        }
    }

    /**
     * Scan the bracelet with a callback.
     *
     * @param btType Bluetooth type of the device.
     * @param callback the callback for this operation.
     */
    public void startScanWithCallback(int btType, DeviceCallback callback) {
        LogUtils.info(TAG, "Enter startScanDevices().");
        if (null != btConnectionManager) {
            // A running scan is stopped before the new scan with callback starts.
            btConnectionManager.stopScan();
            btConnectionManager.startScanWithCallback(btType, callback);
        }
    }

    /**
     * Get scan devices info list.
     *
     * @return device list.
     */
    public List<BluetoothDevice> getScanResult() {
        LogUtils.info(TAG, "Enter getScanResult().");

        if (null != btConnectionManager) {
            return btConnectionManager.getScanResult();
        }
        return null;
    }

    /**
     * Connect to specific Bracelet during Scan.
     *
     * @param device the device which user select.
     */
    public void connectDevice(BluetoothDevice device) {
        LogUtils.info(TAG, "Enter connectSelectedDevice().");
        if (null != btConnectionManager) {
            // The current device is cleared before connecting and is set again when the handshake
            // succeeds.
            btConnectionManager.setCurrentDevice(null);
            btConnectionManager.connectDevice(device);
        }
    }

    /**
     * Disconnect to special Bracelet by device.
     *
     * @param identify the TAG of the device.
     */
    public void disconnectDevice(String identify) {
        btConnectionManager.disconnectDevice(identify);
    }

    /**
     * Remove device from List by mac address..
     *
     * @param mac the device which user remove.
     */
    public void removeUsedDevice(String mac) {
        String identify;
        LogUtils.info(TAG, "Enter removeUsedDevice().");
        if (null == mac) {
            LogUtils.info(TAG, "Parameter is incorrect.");
            return;
        }
        // Matches are collected first and removed afterwards, so the index loop never runs over a
        // shrinking list. Addresses match ignoring case.
        List<DeviceInfo> wantDeletedList = new ArrayList<DeviceInfo>();
        for (int i = 0; i < deviceInfoList.size(); i++) {
            identify = deviceInfoList.get(i).getDeviceAddress();
            LogUtils.info(TAG, "strIdentify=" + identify);
            LogUtils.info(TAG, "strTempIdentify=" + mac);

            if (identify.equalsIgnoreCase(mac)) {
                LogUtils.info(TAG, "wanted remove device identify = " + identify);
                // Only the current device's removal resets the product type, identify and connect
                // state to their starting values. sendDeviceData and time pushes then stop until a
                // new handshake.
                if (identify.equalsIgnoreCase(mDeviceIdentify)) {
                    mProductType = -1;
                    mDeviceIdentify = "";
                    mConnectState = 3;
                }
                LogUtils.info(TAG, "Add wanted deleted device into list.");
                wantDeletedList.add(deviceInfoList.get(i));
            }
        }

        if (0 != wantDeletedList.size()) {
            synchronized (getDeviceListLock()) {
                for (DeviceInfo deviceInfo : wantDeletedList) {
                    LogUtils.info(TAG, "Remove Device from list.");
                    deviceInfoList.remove(deviceInfo);
                }
            }
            if (null != btConnectionManager) {
                btConnectionManager.removeDeviceInfos(wantDeletedList);
            }
        } else {
            LogUtils.info(TAG, "Do not need delete device.");
        }
    }

    /**
     * Remove device from List.
     *
     * @param deviceInfo the device which user remove.
     */
    public void removeUsedDeviceInfo(DeviceInfo deviceInfo) {
        LogUtils.info(TAG, "Enter removeUsedDevice().");
        if (null == deviceInfo) {
            LogUtils.info(TAG, "Parameter is incorrect.");
            return;
        }
        // Removal is by address only, so every stored entry with that address, in any letter case,
        // is removed.
        removeUsedDevice(deviceInfo.getDeviceAddress());
    }

    /**
     * TO the hardware command.
     *
     * @param btDeviceCommand hardware information instance.
     */
    public void sendDeviceData(ResponseData btDeviceCommand) {
        LogUtils.info(TAG, "Enter sendDeviceData().");

        if (null == btDeviceCommand) {
            LogUtils.warn(TAG, "deviceCommand is null.");
            return;
        }
        LogUtils.info(TAG,
                "ServiceID = " + btDeviceCommand.getServiceId() + " CommandID = " + btDeviceCommand.getCommandId());
        // Commands are silently dropped unless the last handshake ended with connect state 2.
        if (2 == mConnectState) {
            ResponseData newDeviceCommand = new ResponseData();
            // getDataLength() is taken as the payload length and two bytes are added for the ids.
            // With one-byte ids, data length 3 and payload AA BB CC give 5 bytes: service id,
            // command id, AA, BB, CC.
            int bufferLength = btDeviceCommand.getDataLength() + 2;

            // +2, one is serviceID, another is commandID.
            ByteBuffer byteBuffer = ByteBuffer.allocate(bufferLength);
            // If a converted id is longer than one byte, or the payload is longer than
            // getDataLength(), put throws BufferOverflowException.
            byteBuffer.put(HEXUtils.hexToBytes(HEXUtils.intToHex(btDeviceCommand.getServiceId())));
            byteBuffer.put(HEXUtils.hexToBytes(HEXUtils.intToHex(btDeviceCommand.getCommandId())));

            if (null != btDeviceCommand.getPayload()) {
                byteBuffer.put(btDeviceCommand.getPayload());
                LogUtils.info(TAG, "command data = " + HEXUtils.byteToHex(btDeviceCommand.getPayload()));
            } else {
                // In case of OTA, PayLoad is null.
                LogUtils.warn(TAG, "command data is null, if not OTA, data incorrect.");
            }
            // Prepare the buffer for reading.
            ((Buffer) byteBuffer).flip();
            // array() returns the whole backing array whatever flip did, so bytes never written
            // stay zero. For example, data length 4 with a null payload sends 6 bytes: the two
            // ids followed by four zeros. The data length set below is that full length.
            newDeviceCommand.setPayload(byteBuffer.array());
            newDeviceCommand.setDataLength(byteBuffer.array().length);

            // Set the ACK flag.
            newDeviceCommand.setAckRequired(btDeviceCommand.isAckRequired());
            newDeviceCommand.setLength(btDeviceCommand.getLength());
            LogUtils.info(TAG, "mDeviceIdentify = " + mDeviceIdentify);
            // The device identify is the device of the last successful handshake, not anything
            // taken from the caller's command.
            newDeviceCommand.setDeviceIdentify(mDeviceIdentify);
            newDeviceCommand.setRetryFlag(btDeviceCommand.isRetryFlag());
            newDeviceCommand.setServiceId(btDeviceCommand.getServiceId());
            newDeviceCommand.setCommandId(btDeviceCommand.getCommandId());
            if (null != btConnectionManager) {
                btConnectionManager.sendDeviceData(newDeviceCommand);
            }
        }
    }

    /**
     * Get the lock object of the device list.
     *
     * @return device list lock.
     */
    public synchronized Object getDeviceListLock() {
        // The list itself is the monitor. The synchronized on this getter locks the manager, not
        // the list, so only blocks that synchronize on the returned object exclude each other.
        return deviceInfoList;
    }

    /**
     * Callback for the device connection state and the received data.
     */
    private DataCallback deviceCallback = new DataCallback() {
        /**
         * Device connect status changed, need to
         * check if the device need re-handshake.
         *
         * @param devInfo changed device info.
         * @param status changed device status.
         */
        @Override
        public void onDataStatus(DeviceInfo devInfo, int status) {
            LogUtils.info(TAG, "Enter onDeviceConnectionStateChanged() with state = " + status);
            if (deviceInfoList == null || devInfo == null) {
                return;
            }
            // Any status other than 2 ends a running handshake and is stored as the manager's
            // connect state unchanged. The list entry with the same address gets it too, and the
            // listener is told.
            if (2 != status) {
                // If the device is not connected, handshake will be reset.
                mConnectState = status;
                devInfo.setConnectState(status);
                String identify = devInfo.getDeviceAddress();
                synchronized (getDeviceListLock()) {
                    int index = getDeviceIndex(identify);
                    if (-1 != index) {
                        deviceInfoList.get(index).setConnectState(status);
                        LogUtils.info(TAG, "Update DeviceInfo state with index = " + index);
                    }
                }
                handshaking = false;
                sendConnectStateBroadcast(devInfo);
                return;
            }
            // A repeated connected report after the handshake does not start a new one. Category
            // -1 means the report carries no details, so they are copied from the stored entry; if
            // no entry matches, nothing is reported.
            if (2 == mConnectState) {
                LogUtils.info(TAG, "Already finish handshake and repeat report connected.");

                // Already handshake success, the other connected and disconnected only handshake one time.
                if (-1 != devInfo.getDeviceCategory()) {
                    LogUtils.info(TAG, "Already has the active device so report connected state.");
                    sendConnectStateBroadcast(devInfo);
                } else {
                    LogUtils.info(TAG, "The device user choose already active and connect so report.");
                    int index = getDeviceIndex(devInfo.getDeviceAddress());
                    if (-1 != index) {
                        // Copy the stored device info.
                        devInfo.setConnectMode(deviceInfoList.get(index).getConnectMode());
                        devInfo.setProductType(deviceInfoList.get(index).getProductType());
                        devInfo.setDeviceName(deviceInfoList.get(index).getDeviceName());
                        devInfo.setDeviceCategory(deviceInfoList.get(index).getDeviceCategory());
                        sendConnectStateBroadcast(devInfo);
                    }
                }
                return;
            }

            // A second connected report during a handshake is ignored. handshaking is cleared only
            // by handleHandshakeSuccess or by a non-2 status above; reportConnectFail leaves it
            // set.
            if (handshaking) {
                LogUtils.info(TAG, "Already Start handshake.");
                return;
            }

            // Parameter prepare.
            handshaking = true;
            // Category 2 runs the long chain: the product type query, the version response (1,7),
            // the time set and its response (1,5), the service id list (1,2), the command id list
            // (1,3), then the optional activity type (1,18) and notification type (2,5). Other
            // categories only set the time and wait for (1,5), or finish at once.
            if (2 == devInfo.getDeviceCategory()) { // Smart band.
                LogUtils.info(TAG, "Start to get product type.");

                // Get Product Type while add device to table.
                mSoftVersion = "";
                ResponseData newDeviceCommand = CommandFactory.createProductTypeCommand(devInfo.getBindState());
                newDeviceCommand.setDeviceIdentify(devInfo.getDeviceAddress());
                if (null != btConnectionManager) {
                    btConnectionManager.sendDeviceData(newDeviceCommand);
                }
            } else { // other device.
                // The pairing-table lookup by name wins, and the type already on devInfo is only a
                // fallback. If both are -1 the connection fails with nothing sent.
                mProductType = productTypeTable.getProductType(devInfo.getDeviceName());

                if (-1 == mProductType) {
                    LogUtils.warn(TAG, "The product type is unknown base name.");
                    int type = devInfo.getProductType();
                    LogUtils.info(TAG, "Device product type = " + type);

                    // get product type and set time success.
                    if (-1 == type) {
                        LogUtils.warn(TAG, "The product type is unknown base old device info.");
                        reportConnectFail(devInfo);
                        return;
                    } else {
                        mProductType = devInfo.getProductType();
                    }
                } else {
                    devInfo.setProductType(mProductType);
                }

                // These product types do not need to set time and directly succeed.
                if (3 == mProductType || -2 == mProductType) {
                    // Product types 3 and -2 skip the time command and finish the handshake at
                    // once.
                    handleHandshakeSuccess(devInfo);
                } else {
                    ResponseData newDeviceCommand;
                    // Category 0 gets the context-based time command. The time-change receiver
                    // makes the same choice, but by product type 0.
                    if (devInfo.getDeviceCategory() == 0) {
                        newDeviceCommand = CommandFactory.createTimeCommandWithContext(context);
                    } else {
                        newDeviceCommand = CommandFactory.createTimeCommand();
                    }
                    newDeviceCommand.setDeviceIdentify(devInfo.getDeviceAddress());
                    if (null != btConnectionManager) {
                        LogUtils.info(TAG, "Start to set device time.");
                        btConnectionManager.sendDeviceData(newDeviceCommand);
                    }
                }
            }
        }

        /**
         * Device data reporting.
         *
         * @param info changed device info.
         * @param dataLength the data length.
         * @param dataContent the data content.
         */
        @Override
        public void onDataReceived(DeviceInfo info, int dataLength, byte[] dataContent) {
            // During a handshake the first two bytes are read as service id and command id, so
            // packets must hold at least two bytes. Pairs outside the handshake, and every packet
            // after it, go to DispatchManager.
            if (handshaking) {
                LogUtils.info(TAG, "Enter onDataReceived() Handshake with dataContent = "
                        + HEXUtils.byteToHex(dataContent));
                // dataContent[0] is the service id, dataContent[1] is the command id.
                if (1 == dataContent[0] && 7 == dataContent[1]) {
                    // Get Version response.
                    handleVersionResponse(info, dataContent);
                } else if (1 == dataContent[0] && 5 == dataContent[1]) {
                    // Set time response.
                    handleTimeSetResponse(info, dataContent);
                } else if (1 == dataContent[0] && 2 == dataContent[1]) {
                    handleServiceIdListResponse(info, dataContent);
                } else if (1 == dataContent[0] && 3 == dataContent[1]) {
                    handleCommandIdListResponse(info, dataContent);
                } else if (1 == dataContent[0] && 18 == dataContent[1]) {
                    handleActivityTypeResponse(info, dataContent);
                } else if (2 == dataContent[0] && 5 == dataContent[1]) {
                    handleNotificationTypeResponse(info, dataContent);
                } else {
                    LogUtils.info(TAG, "handshake report data.");
                    DispatchManager.getInstance().dispatch(info, dataLength, dataContent);
                }
            } else {
                // Post handshake, dispatch all data.
                DispatchManager.getInstance().dispatch(info, dataLength, dataContent);
            }
        }
    };

    /**
     * BroadcastReceiver.
     */
    private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        /**
         * The time change Receiver.
         *
         * @param receiverContext Context
         * @param intent Intent contains the info of the time changed.
         */
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (null == intent) {
                return;
            }
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                    || Intent.ACTION_TIME_CHANGED.equals(intent.getAction())
                    || Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                LogUtils.info(TAG,
                        "System Time changed with type : " + intent.getAction() + " and with connect state : "
                                + mConnectState);
                ResponseData newDeviceCommand;
                // Product type 0, not the device category, picks the context-based time command
                // here.
                if (mProductType == 0) {
                    newDeviceCommand = CommandFactory.createTimeCommandWithContext(context);
                } else {
                    newDeviceCommand = CommandFactory.createTimeCommand();
                }
                // The command is built either way but only sent when an identify is known and the
                // last handshake ended in state 2.
                if (0 != mDeviceIdentify.length() && 2 == mConnectState) {
                    newDeviceCommand.setDeviceIdentify(mDeviceIdentify);
                    if (null != btConnectionManager) {
                        LogUtils.info(TAG, "Start to set device time when system change.");
                        btConnectionManager.sendDeviceData(newDeviceCommand);
                    }
                }
            }
        }
    };

    /**
     * StringCallback.
     */
    private final StringCallback bondCallback = new StringCallback() {
        /**
         * On message.
         *
         * @param mac string address.
         */
        @Override
        public void onMessage(String mac) {
            LogUtils.info(TAG, "Enter onBTDeviceBondNone().");
            // Stored entries matching the address are removed. The current state is reset as in
            // removeUsedDevice.
            removeUsedDevice(mac);
        }
    };

    /**
     * Add Device after handshake successfully.
     *
     * @param deviceInfo device info.
     */
    private void addDeviceInfoToList(DeviceInfo deviceInfo) {
        LogUtils.info(TAG, "Enter addDeviceInfoToList().");

        // An address already in the list returns here with no state change and no broadcast.
        if (-1 != getDeviceIndex(deviceInfo.getDeviceAddress())) {
            LogUtils.info(TAG, "Find the same device during add device.");
            return;
        }
        mDeviceIdentify = deviceInfo.getDeviceAddress();
        mConnectState = 2;
        deviceInfo.setConnectMode(1);
        deviceInfo.setConnectState(2);
        // Looked up before the add, so the new entry, already set to mode 1, is not the one found
        // and demoted.
        int activeIndex = getActiveDeviceIndex();
        if (-1 != activeIndex) {
            deviceInfoList.get(activeIndex).setConnectMode(0);
        }
        synchronized (getDeviceListLock()) {
            deviceInfoList.add(deviceInfo);
        }
        if (null != btConnectionManager) {
            btConnectionManager.setActiveDevice(deviceInfo.getDeviceAddress());
            btConnectionManager.setCurrentDevice(deviceInfo);
            btConnectionManager.saveDeviceIdentify(deviceInfo.getDeviceAddress());
        }
        // The listener gets the same object that is now stored in the list, not a copy.
        sendConnectStateBroadcast(deviceInfo);
    }

    /**
     * Deal with the handshake result when the current connection device is the same as the active device.
     *
     * @param deviceInfo device info.
     * @param deviceInfoIndex index of the device in the list.
     */
    private void handleDeviceEqualActiveDevice(DeviceInfo deviceInfo, int deviceInfoIndex) {
        LogUtils.info(TAG, "Enter handleDeviceEqualActiveDevice().");
        mDeviceIdentify = deviceInfo.getDeviceAddress();
        LogUtils.debug(TAG, "mDeviceIdentify = " + mDeviceIdentify);
        // The active entry is this same device here, so its stored type fills an unknown one. If
        // that is -1 too, the method returns without a broadcast, although handshaking was already
        // cleared.
        if (-1 == mProductType) {
            int activeDeviceIndex = getActiveDeviceIndex();
            if (-1 != activeDeviceIndex) {
                mProductType = deviceInfoList.get(activeDeviceIndex).getProductType();
                if (-1 == mProductType) {
                    LogUtils.warn(TAG, "List has this device but the product type is unknown.");
                    return;
                } else {
                    deviceInfo.setProductType(mProductType);
                }
            }
        }
        // Update the name.
        if ("".equals(deviceInfoList.get(deviceInfoIndex).getDeviceName())) {
            // An empty stored name is replaced by the reported name, or by the address when that
            // is null or empty.
            String name = deviceInfo.getDeviceName();
            LogUtils.debug(TAG, "====name3=====" + name);
            if (null != name && !name.equals("")) {
                deviceInfoList.get(deviceInfoIndex).setDeviceName(deviceInfo.getDeviceName());
            } else {
                deviceInfoList.get(deviceInfoIndex).setDeviceName(deviceInfo.getDeviceAddress());
            }
        }
        deviceInfoList.get(deviceInfoIndex).setConnectState(2);
        deviceInfo.setConnectState(2);
        mConnectState = 2;
        sendConnectStateBroadcast(deviceInfo);
    }

    /**
     * Deal with the handshake result when the current connection device is not the same device.
     *
     * @param deviceInfo device info.
     * @param deviceInfoIndex index of the device in the list.
     */
    private void handleDeviceUnequalActiveDevice(DeviceInfo deviceInfo, int deviceInfoIndex) {
        LogUtils.info(TAG, "Enter handleDeviceUnequalActiveDevice().");
        int activeDeviceIndex = getActiveDeviceIndex();
        LogUtils.info(TAG, "activeDeviceIndex = " + activeDeviceIndex);
        // The caller only passes an index it found; -1 just logs.
        if (-1 != deviceInfoIndex) {
            mProductType = deviceInfo.getProductType();
            if (-1 == mProductType) {
                // The fallback type comes from the active entry, which here is a different device.
                if (-1 != activeDeviceIndex) {
                    LogUtils.info(TAG, "mProductType is unknown.");
                    mProductType = deviceInfoList.get(activeDeviceIndex).getProductType();
                    if (-1 == mProductType) {
                        LogUtils.warn(TAG, "List has this device but the product type is unknown.");
                        return;
                    } else {
                        deviceInfo.setProductType(mProductType);
                    }
                }
            }
            String deviceIdentify = deviceInfo.getDeviceAddress();
            LogUtils.debug(TAG, "Wanted Device Identify = " + deviceIdentify);
            // deviceInfoIndex is never -1 inside this branch, so only the active index decides.
            // The connection manager's active and current device are updated only when no entry
            // was active.
            if (-1 == activeDeviceIndex && -1 != deviceInfoIndex) { // In case of no active device and exist this device.
                LogUtils.info(TAG, "activeDeviceIndex do not exist and deviceInfoIndex exist.");
                deviceInfoList.get(deviceInfoIndex).setConnectMode(1);

                // In case of only active device and wanted device connect succeed.
                if (null != btConnectionManager) {
                    LogUtils.info(TAG, "Start to set active device.");
                    btConnectionManager.setActiveDevice(deviceInfo.getDeviceAddress());
                    LogUtils.info(TAG, "Start to set current device.");
                    btConnectionManager.setCurrentDevice(deviceInfo);
                }
            } else { // In case of exist active device.
                // activeDeviceIndex is not -1 here, because the branch above took that case.
                String activeIdentify = deviceInfoList.get(activeDeviceIndex).getDeviceAddress();
                LogUtils.info(TAG, "Active Device Identify = " + activeIdentify);
                if (!activeIdentify.equalsIgnoreCase(deviceIdentify)) {
                    LogUtils.info(TAG, "active is unequal with wanted device so set active info.");
                    deviceInfoList.get(activeDeviceIndex).setConnectMode(0);
                    deviceInfoList.get(deviceInfoIndex).setConnectMode(1);
                }
            }
            // The device is update the connected state.
            mDeviceIdentify = deviceIdentify;
            deviceInfo.setConnectState(2);
            deviceInfo.setConnectMode(1);
            deviceInfoList.get(deviceInfoIndex).setConnectState(2);
            mConnectState = 2;
            sendConnectStateBroadcast(deviceInfo);
        } else {
            LogUtils.warn(TAG, "List do not has this device.");
        }
    }

    /**
     * Report Connect fail.
     *
     * @param deviceInfo device info.
     */
    private void reportConnectFail(DeviceInfo deviceInfo) {
        LogUtils.info(TAG, "Enter reportConnectFail()");
        // Failure sets connect state 4 but leaves handshaking set. Further connected reports are
        // ignored until a non-2 status arrives.
        mConnectState = 4;
        deviceInfo.setConnectState(4);
        int deviceInfoIndex = getDeviceIndex(deviceInfo.getDeviceAddress());
        if (-1 != deviceInfoIndex) {
            LogUtils.info(TAG, "Update DeviceInfo state");
            deviceInfoList.get(deviceInfoIndex).setConnectState(mConnectState);
        }
        if (null != btConnectionManager) {
            btConnectionManager.reportConnectFail(deviceInfo);
        }
    }

    /**
     * To judge the index of the connection device in the list.
     *
     * @param identify device identify.
     * @return int means the index of the connection device in the list.
     */
    private int getDeviceIndex(String identify) {
        // A null or empty list gives -1 without touching identify. Otherwise the first entry whose
        // address matches ignoring case wins.
        if (null == deviceInfoList || 0 == deviceInfoList.size()) {
            return -1;
        }

        for (int i = 0; i < deviceInfoList.size(); i++) {
            if (identify.equalsIgnoreCase(deviceInfoList.get(i).getDeviceAddress())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * To judge the index of the active device in the list.
     *
     * @return int means the array index.
     */
    private int getActiveDeviceIndex() {
        LogUtils.info(TAG, "Enter getActiveDeviceIndex().");

        int activeDeviceIndex = -1;
        if (null != deviceInfoList && 0 != deviceInfoList.size()) {
            for (int i = 0; i < deviceInfoList.size(); i++) {
                // The first entry with connect mode 1 counts as active; -1 when there is none.
                if (1 == deviceInfoList.get(i).getConnectMode()) {
                    activeDeviceIndex = i;
                    break;
                }
            }
        }
        LogUtils.info(TAG, "active device index = " + activeDeviceIndex);
        return activeDeviceIndex;
    }

    /**
     * To judge the connection device is the active device.
     *
     * @param identify mac address.
     * @return boolean means the result if the connection device is the active device.
     */
    private boolean isActiveDevice(String identify) {
        int activeDeviceIndex = getActiveDeviceIndex();
        if (-1 != activeDeviceIndex
                && (deviceInfoList.get(activeDeviceIndex).getDeviceAddress().equalsIgnoreCase(identify))) {
            return true;
        }
        return false;
    }

    /**
     * Get a device info list back.
     *
     * @return List Device information list.
     */
    public List<DeviceInfo> getUsedDeviceList() {
        LogUtils.info(TAG, "Enter getUsedDeviceList() with mDeviceInfoList size = " + deviceInfoList.size());
        // Entries are copied, so callers cannot change stored state. Copies hold only the fields
        // copyDeviceInfo sets.
        List<DeviceInfo> deviceInfoCopies = new ArrayList<DeviceInfo>();
        deviceInfoCopies.clear();
        for (DeviceInfo deviceInfo : deviceInfoList) {
            deviceInfoCopies.add(copyDeviceInfo(deviceInfo));
        }
        LogUtils.info(TAG, "return getUsedDeviceList() with deviceInfoListBak size = " + deviceInfoCopies.size());
        return deviceInfoCopies;
    }

    /**
     * Device information object cloned.
     *
     * @param deviceInfo Device information.
     * @return Device information clone.
     */
    private DeviceInfo copyDeviceInfo(DeviceInfo deviceInfo) {
        // Device model and software version are not carried into the copy.
        DeviceInfo deviceInfoCopy = new DeviceInfo();
        deviceInfoCopy.setConnectMode(deviceInfo.getConnectMode());
        deviceInfoCopy.setConnectState(deviceInfo.getConnectState());
        deviceInfoCopy.setDeviceName(deviceInfo.getDeviceName());
        deviceInfoCopy.setProductType(deviceInfo.getProductType());
        deviceInfoCopy.setDeviceAddress(deviceInfo.getDeviceAddress());
        // An empty hardware version is shown as the device address, as handleHandshakeSuccess
        // also does.
        if ("".equals(deviceInfo.getHardwareVersion())) {
            deviceInfoCopy.setHardwareVersion(deviceInfo.getDeviceAddress());
        } else {
            deviceInfoCopy.setHardwareVersion(deviceInfo.getHardwareVersion());
        }

        deviceInfoCopy.setDeviceCategory(deviceInfo.getDeviceCategory());
        deviceInfoCopy.setBindState(deviceInfo.getBindState());
        return deviceInfoCopy;
    }

    /**
     * get Connect State.
     *
     * @return int connect state.
     */
    public int getConnectState() {
        return mConnectState;
    }

    /**
     * ConnectStateHandler.
     */
    private class ConnectStateHandler extends Handler {
        public ConnectStateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The listener is read at delivery time, so one set after the message was queued still
            // receives it. With no listener the message is dropped; msg.what is not checked.
            DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
            if (null != connectStateListener && null != deviceInfo) {
                LogUtils.info(TAG, "Enter sendConnectStateBroadcast2()." + "state=" + deviceInfo.getConnectState());
                connectStateListener.onDeviceInfo(deviceInfo);
            }
        }
    }

    /**
     * Send the connect state to the broadcast receiver.
     *
     * @param deviceInfo Device information.
     */
    private void sendConnectStateBroadcast(DeviceInfo deviceInfo) {
        LogUtils.info(TAG, "Enter sendConnectStateBroadcast()." + "state=" + deviceInfo.getConnectState());
        Message msg = Message.obtain();
        msg.obj = deviceInfo;
        msg.what = 1;
        // Delivery is asynchronous on the send thread. The object is passed as is, not copied, so
        // changes made to it before delivery are seen by the listener.
        handler.sendMessage(msg);
    }

    /**
     * handle Version Response.
     *
     * @param info Device information.
     * @param data the data.
     */
    private void handleVersionResponse(DeviceInfo info, byte[] data) {
        // Only category 2 is handled. A version response for any other category is ignored and the
        // handshake keeps waiting.
        if (2 == info.getDeviceCategory()) { // if smart band, handle the response.
            LogUtils.info(TAG, "Start to check Version Response.");
            if (CommandFactory.isSendTimeout(context, info.getDeviceCategory(), data)) {
                LogUtils.info(TAG, "Get Version Command send timeout.");
                reportConnectFail(info);
            } else {
                try {
                    JSONObject object = CommandFactory.parseVersionResponse(context, data);
                    // A missing "type" throws JSONException, which fails the connection.
                    int type = object.getInt("type");
                    // mProductType and the device fields are updated before the -1 check, so a
                    // rejected response still overwrites them.
                    mProductType = type;
                    mDeviceModel = "";
                    if (object.has("device_model")) {
                        mDeviceModel = object.getString("device_model");
                        info.setDeviceModel(mDeviceModel);
                    }
                    LogUtils.info(TAG, "DeviceModel : " + mDeviceModel);
                    if (object.has("soft_version")) {
                        mSoftVersion = object.getString("soft_version");
                        info.setSoftwareVersion(mSoftVersion);
                    }
                    LogUtils.info(TAG, "mDeviceSoftVersion : " + mSoftVersion);
                    mDeviceIdentify = info.getDeviceAddress();
                    if (object.has("UUID")) {
                        info.setHardwareVersion(object.getString("UUID"));
                    }
                    LogUtils.info(TAG, "productType : " + type);
                    info.setProductType(type);

                    if (-1 == mProductType) { // get wrong product type.
                        LogUtils.info(TAG, "Get Wrong Version Command.");
                        reportConnectFail(info);
                    } else {
                        // Set Time command.
                        ResponseData newDeviceCommand = CommandFactory.createTimeCommand();
                        // The plain time command is always used here, never the context-based one.
                        newDeviceCommand.setDeviceIdentify(info.getDeviceAddress());
                        if (null != btConnectionManager) {
                            LogUtils.info(TAG, "Start to set device time.");
                            btConnectionManager.sendDeviceData(newDeviceCommand);
                        }
                    }
                } catch (JSONException e) {
                    LogUtils.warn(TAG, e.getMessage());
                    reportConnectFail(info);
                }
            }
        }
    }

    /**
     * handle the response of the time command.
     *
     * @param info the device to handle response of the time command.
     * @param data the data to handle response of the time command.
     */
    private void handleTimeSetResponse(DeviceInfo info, byte[] data) {
        LogUtils.info(TAG, "Start to check GATT Response.");
        if (CommandFactory.isSendTimeout(context, info.getDeviceCategory(), data)) {
            LogUtils.info(TAG, "GATT Command send timeout.");
            reportConnectFail(info);
        } else {
            // Category 0 checks the reply with isTimeSetSuccess, other categories with
            // isTimeSetSuccessV2. A false result fails the connection.
            if ((0 == info.getDeviceCategory())
                    ? CommandFactory.isTimeSetSuccess(context, data)
                    : CommandFactory.isTimeSetSuccessV2(context, data)) {
                // Only category 2 goes on to the capability queries; the others are done once the
                // time is set.
                if (2 == info.getDeviceCategory()) { // if smart band.
                    // 2.1 Get Service List.
                    ResponseData command = CommandFactory.createServiceIdCommand(context);
                    command.setDeviceIdentify(info.getDeviceAddress());

                    if (null != btConnectionManager) {
                        LogUtils.info(
                                TAG,
                                "Start to get device service id list info. Command = "
                                        + HEXUtils.intToHex(command.getServiceId())
                                        + HEXUtils.intToHex(command.getCommandId())
                                        + HEXUtils.byteToHex(command.getPayload()));
                        btConnectionManager.sendDeviceData(command);
                    }
                } else {
                    // handshake success.
                    handleHandshakeSuccess(info);
                }
            } else {
                LogUtils.warn(TAG, "GATT Time Set fail.");
                reportConnectFail(info);
            }
        }
    }

    /**
     * handle the response of the ServiceId ListCommand.
     *
     * @param info the device to handle response of ServiceId ListCommand.
     * @param data the data to handle response of ServiceId ListCommand.
     */
    private void handleServiceIdListResponse(DeviceInfo info, byte[] data) {
        // 2. Judge Get Service ID List response.
        if (CommandFactory.isSendTimeout(context, info.getDeviceCategory(), data)) {
            LogUtils.info(TAG, "Get device service id list info send timeout.");
            reportConnectFail(info);
        } else {
            // It is necessary to parse the data content.
            List<Integer> serviceIdList = CommandFactory.parseServiceIdList(context, data);
            // A null list from the parser fails the connection. A null command-id request below
            // only logs and leaves the handshake waiting.
            if (null != serviceIdList) {
                // 2.2 Get Command ID list.
                // by service ID List.
                ResponseData btDeviceCommand;
                btDeviceCommand = CommandFactory.createCommandIdCommand(context, serviceIdList);

                if (null != btDeviceCommand) {
                    btDeviceCommand.setDeviceIdentify(info.getDeviceAddress());
                    if (null != btConnectionManager) {
                        LogUtils.info(
                                TAG,
                                "Start to get device command id list info."
                                        + "Command\uff1a"
                                        + HEXUtils.intToHex(btDeviceCommand.getServiceId())
                                        + HEXUtils.intToHex(btDeviceCommand.getCommandId())
                                        + HEXUtils.byteToHex(btDeviceCommand.getPayload()));
                        btConnectionManager.sendDeviceData(btDeviceCommand);
                    }
                } else {
                    LogUtils.warn(TAG, "btDeviceCommand is null.");
                }
            } else { // The service id list could not be parsed.
                LogUtils.warn(TAG, "Get device command id list info fail.");
                reportConnectFail(info);
            }
        }
    }

    /**
     * handle the response of the CommandId ListCommand.
     *
     * @param info the device to handle response of CommandId ListCommand.
     * @param data the data to handle response of CommandId ListCommand.
     */
    private void handleCommandIdListResponse(DeviceInfo info, byte[] data) {
        if (CommandFactory.isSendTimeout(context, info.getDeviceCategory(), data)) {
            LogUtils.info(TAG, "Get device command id list info send timeout.");
            reportConnectFail(info);
        } else {
            if (CommandFactory.isV2Protocol(context, data)) {
                // Condition one: activity type command.
                LogUtils.info(TAG, "Start to handle V2 protocol other capability.");
                // Activity type is queried first when listed, and notification type follows from
                // its response. Without either, the handshake succeeds now; a non-V2 reply fails
                // it.
                if (CommandFactory.isCommandMatch(1, 18, data)) { // service id=1, ActivityType command id =18.
                    ResponseData command = CommandFactory.createActivityTypeCommand();

                    command.setDeviceIdentify(info.getDeviceAddress());
                    if (null != btConnectionManager) {
                        LogUtils.info(TAG, "Start to get device activity type info.");
                        btConnectionManager.sendDeviceData(command);
                    }
                    // Condition another if not support ActivityType command and support notificationType.
                } else if (CommandFactory.isCommandMatch(2, 5, data)) { // serviceId=2, command id=5.
                    ResponseData command = CommandFactory.createNotificationTypeCommand();
                    command.setDeviceIdentify(info.getDeviceAddress());
                    if (null != btConnectionManager) {
                        LogUtils.info(TAG, "Start to get device notification type info.");
                        btConnectionManager.sendDeviceData(command);
                    }
                } else {
                    LogUtils.warn(TAG, "Not supported activity and notification type");
                    handleHandshakeSuccess(info);
                }
            } else {
                LogUtils.info(TAG, "Get device command id list info fail.");
                reportConnectFail(info);
            }
        }
    }

    /**
     * handle the response of the ActivityType Command.
     *
     * @param info the device to handle response of the ActivityType Command.
     * @param data the data to handle response of the ActivityType Command.
     */
    private void handleActivityTypeResponse(DeviceInfo info, byte[] data) {
        if (CommandFactory.isSendTimeout(context, info.getDeviceCategory(), data)) {
            LogUtils.info(TAG, "Get device activity type info send timeout.");
            reportConnectFail(info);
        } else {
            LogUtils.info(TAG, "Start to handle BT device supported activity type.");
            if (CommandFactory.isActivityTypeSupported(data)) {
                // The same match on the activity response decides whether notification type is
                // still queried or the handshake ends here.
                if (CommandFactory.isCommandMatch(2, 5, data)) { // serviceId=2, command id=5
                    ResponseData command = CommandFactory.createNotificationTypeCommand();

                    command.setDeviceIdentify(info.getDeviceAddress());
                    if (null != btConnectionManager) {
                        LogUtils.info(TAG, "Start to get device notification type info.");
                        btConnectionManager.sendDeviceData(command);
                    }
                } else {
                    // handshake success.
                    handleHandshakeSuccess(info);
                }
            } else { // not support.
                LogUtils.warn(TAG, "Get device activity type info fail.");
                reportConnectFail(info);
            }
        }
    }

    /**
     * handle the response of the NotificationType Command.
     *
     * @param info the device to handle response of the NotificationType Command.
     * @param data the data to handle response of the NotificationType Command.
     */
    private void handleNotificationTypeResponse(DeviceInfo info, byte[] data) {
        if (CommandFactory.isSendTimeout(context, info.getDeviceCategory(), data)) {
            LogUtils.info(TAG, "Get device notification type info send timeout.");
            reportConnectFail(info);
        } else {
            LogUtils.info(TAG, "Start to handle BT device supported notification type.");
            if (CommandFactory.isNotificationTypeSupported(data)) {
                // handshake success.
                handleHandshakeSuccess(info);
            } else { // do not support
                LogUtils.warn(TAG, "Get device notification type info fail.");
                reportConnectFail(info);
            }
        }
    }

    /**
     * Deal with the handshake result.
     *
     * @param deviceInfo device information.
     */
    private void handleHandshakeSuccess(DeviceInfo deviceInfo) {
        LogUtils.info(TAG, "Enter handleHandshakeSuccess().");
        // Cleared first, so packets arriving while the result is stored go to DispatchManager
        // rather than the handshake handlers.
        handshaking = false;
        String connectedIdentify = deviceInfo.getDeviceAddress();
        // An empty hardware version is replaced by the address before storing.
        if ("".equals(deviceInfo.getHardwareVersion())) {
            deviceInfo.setHardwareVersion(connectedIdentify);
        }
        // Get and save the device information in the current connection.
        int deviceInfoIndex = getDeviceIndex(connectedIdentify);

        // A new address is added as the active device. A known one is routed by whether it is
        // already the active entry.
        if (-1 == deviceInfoIndex) {
            LogUtils.info(TAG, "Device List do not has this device.");
            addDeviceInfoToList(deviceInfo);
        } else {
            LogUtils.info(TAG, "Device List has this device.");
            if (null != btConnectionManager) {
                btConnectionManager.setCurrentDevice(deviceInfo);
            }
            if (isActiveDevice(connectedIdentify)) {
                LogUtils.info(TAG, "current Mac Address equals active device Mac address.");
                handleDeviceEqualActiveDevice(deviceInfo, deviceInfoIndex);
            } else {
                LogUtils.info(TAG, "pre MacAddress do not equals current Mac address.");
                handleDeviceUnequalActiveDevice(deviceInfo, deviceInfoIndex);
            }
        }
    }

    /**
     * TO define the handshaking status.
     */
    private boolean handshaking = false;

    /**
     * Store the device information list.
     */
    private List<DeviceInfo> deviceInfoList = new ArrayList<DeviceInfo>();

    /**
     * Connect state listener.
     */
    private DeviceInfoCallback connectStateListener = null;

    /**
     * BTSDK instance object.
     */
    private BtConnectionManager btConnectionManager = null;

    /**
     * Bracelet information matching list of type information.
     */
    private BtPairManager productTypeTable = BtPairManager.getInstance();

    /**
     * working status.
     */
    private int mConnectState = 3;

    /**
     * Device Identify.
     */
    private String mDeviceIdentify = "";

    /**
     * Bracelet type.
     */
    private int mProductType = -1;

    /**
     * Bracelet model.
     */
    private String mDeviceModel = "";

    /**
     * Bracelet Soft Version.
     */
    private String mSoftVersion = "";

    /**
     * context.
     */
    private Context context = SensorApplication.getContext();
}
