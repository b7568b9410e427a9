/*
 * Manages one BLE GATT link to a scale. It connects, discovers services and starts authentication,
 * writes characteristics with a bounded wait for the write callback, and passes incoming
 * notifications to registered handlers. Calls must go in order: connectDevice() stores the device,
 * then MessageHandler messages run connectGatt(), discovery runs after the connect callback, and
 * FatBleAuthenticManager.startAuthentic() runs after discovery succeeds. The active gatt is held
 * in GattHelper and the connection state in FatBleConnectManager, and caller threads, GATT
 * callbacks and handler messages all read and change both. Disconnects, timeouts and repeated
 * discovery failures all lead to release(), which closes the gatt and may queue another connect
 * attempt.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.scale;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleAuthenticManager;
import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleConnectManager;
import com.huawei.hiresearch.sensorfat.devicemgr.bluetooth.BleBtDeviceManager;
import com.huawei.hiresearch.sensorfat.devicemgr.command.GattCharacteristicBase;
import com.huawei.hiresearch.sensorfat.devicemgr.command.GattEventListener;
import com.huawei.hiresearch.sensorfat.devicemgr.datatype.model.DeviceInfo;
import com.huawei.hiresearch.sensorfat.devicemgr.datatype.model.StateHolder;
import com.huawei.hiresearch.sensorfat.devicemgr.ble.GattHelper;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.HexUtils;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class BleScaleDeviceService implements GattEventListener {
    private static final String LOG_TAG = "FatBLEDeviceService";

    /**
     * Codes for MessageHandler. Each value is distinct, so removeMessages() on one code leaves the
     * others pending.
     */
    private static final int MSG_ATTEMPT_TO_CONNECT_DEVICE = 1;

    private static final int MSG_TRY_TO_DISCOVER_SERVICES = 2;

    private static final int MSG_RELEASE_RESOURCES = 3;

    private static final int MSG_DETECT_TIMEOUT = 4;

    private static final int MSG_RECONNECT_DEVICE = 5;

    private static final int MSG_REFRESH_DEVICE = 6;

    private static final int MSG_BT_SWITCH_OFF = 7;

    /**
     * The only what value DataHandler acts on. It shares the value 1 with
     * MSG_ATTEMPT_TO_CONNECT_DEVICE without clashing, because the two go to different handlers.
     */
    private static final int DATA_RECV_FLAG = 1;

    /**
     * Compared with BleBtDeviceManager.getBluetoothState(). An automatic reconnect is queued only
     * when the two are equal.
     */
    private static final int BT_SWITCH_ON = 3;

    /**
     * Milliseconds that writeCharacteristic() waits for onCharacteristicWrite().
     */
    private static final int WRITE_WAIT_TIMEOUT = 300;

    /**
     * Compared with String.equals against UUID.toString(), whose hex digits are lowercase, so this
     * constant must stay lowercase to match.
     */
    private static final String FAT_UUID_READ_MAC = "00002a26-0000-1000-8000-00805f9b34fb";

    /**
     * Successful writes to this characteristic are left out of the log in onCharacteristicWrite().
     * The comparison ignores case.
     */
    private static final String FAT_UUID_WRITE_KEY = "bfc36f6e-4150-4a4b-9052-3d359e52962e";

    /**
     * Static, so it is shared by every instance. onCharacteristicChanged() looks keys up with
     * UUID.toString(), so a key only matches if written in lowercase. A repeated key replaces the
     * earlier entry.
     */
    private static Map<String, GattCharacteristicBase> characteristicServices =
            new HashMap<String, GattCharacteristicBase>();

    /**
     * bluetoothDevice
     */
    private BluetoothDevice bluetoothDevice;

    /**
     * deviceInfo
     */
    private DeviceInfo deviceInfo = new DeviceInfo();

    /**
     * deviceName
     */
    private String deviceName = "";

    /**
     * recDataThread
     */
    private HandlerThread recDataThread = null;

    /**
     * msgHandler
     */
    private MessageHandler msgHandler = null;

    /**
     * sendThread
     */
    private HandlerThread sendThread = null;

    /**
     * sendHandler
     */
    private Handler sendHandler = null;

    /**
     * context
     */
    private Context context;

    /**
     * connectRetryCount
     */
    private int connectRetryCount = 0;

    /**
     * refreshId
     */
    private int refreshId = 0;

    /**
     * refreshCount
     */
    private int refreshCount = 0;

    /**
     * disconnectRequested
     */
    private boolean disconnectRequested = false;

    /**
     * writeResponseReceived
     */
    private Boolean writeResponseReceived = false;

    /**
     * notificationFlag
     */
    private boolean notificationFlag = false;

    /**
     * writeWaitLock
     */
    public final Object writeWaitLock = new Object();

    /**
     * gattLock
     */
    public final Object gattLock = new Object();

    /**
     * waitingWriteResponse
     */
    private boolean waitingWriteResponse = false;

    /**
     * constructor
     *
     * @param context sdkContext
     */
    public BleScaleDeviceService(Context context) {
        this.context = context;
        initThreads();
    }

    /**
     * HandlerThread.getLooper() returns null for a thread that is not alive, so ThreadManager's
     * threads must already be running before this service is built.
     */
    private void initThreads() {
        recDataThread = ThreadManager.getInstance().getRecDataHandlerThread();
        msgHandler = new MessageHandler(recDataThread.getLooper());
        sendThread = ThreadManager.getInstance().getSendHandlerThread();
        sendHandler = new DataHandler(sendThread.getLooper());
    }

    /**
     * Sets state 1 before acting. If the state read beforehand was 2, it is set back to 2 and
     * nothing is queued, and the passed device is not stored.
     */
    @Override
    public void connectDevice(BluetoothDevice device) {
        LogUtils.info(LOG_TAG, "[Scale]:  Enter connectBTDevice() with device state = "
                + FatBleConnectManager.getInstance().getConnectState());
        if (null == device) {
            LogUtils.error(LOG_TAG, "[Scale]:  bt Device is null");
            return;
        }
        // Read before setDeviceState(1), so the check sees the state from before this call.
        int currentState = FatBleConnectManager.getInstance().getConnectState();
        setDeviceState(1);
        if (2 == currentState) {
            LogUtils.info(LOG_TAG, "[Scale]:  Device has connected.");
            setDeviceState(2);
        } else {
            LogUtils.info(LOG_TAG,
                    "[Scale]:  Start to connect ble device with name = " + device.getName());
            connectRetryCount = 0;
            bluetoothDevice = device;
            disconnectRequested = false;
            // The connection starts on the msgHandler thread after 100 ms. The retry count and
            // disconnectRequested are reset first, so release() allows up to three retries for
            // this device.
            msgHandler.sendEmptyMessageDelayed(MSG_ATTEMPT_TO_CONNECT_DEVICE, 100);
        }
    }

    /**
     * Both paths hand release() to the msgHandler thread rather than running it on the caller's
     * thread.
     */
    @Override
    public void disconnectDevice() {
        LogUtils.info(LOG_TAG, " [Scale]:  Enter disconnectBTDevice().");
        // Set before disconnecting, so the resulting disconnect callback and release() do not
        // queue another connection attempt.
        disconnectRequested = true;
        if (GattHelper.getGatt() == null) {
            LogUtils.info(LOG_TAG, "[Scale]:  BluetoothGatt not initialized.");
            msgHandler.sendEmptyMessage(MSG_RELEASE_RESOURCES);
            return;
        }
        LogUtils.warn(LOG_TAG, "[Scale]:  start to execute gatt disconnect.");
        if (GattHelper.getGatt() != null) {
            GattHelper.getGatt().disconnect();
            setDeviceState(3);
        }
        msgHandler.sendEmptyMessage(MSG_RELEASE_RESOURCES);
    }

    /**
     * Returns whether the stack accepted the last write attempt, not whether the device
     * acknowledged it. The caller can be blocked for up to about 310 ms. Null data, a null
     * characteristic or a null gatt return false and nothing is written.
     */
    @Override
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
        if (null == data) {
            LogUtils.error(LOG_TAG, "[Scale]:  Parameter is incorrect.");
            return false;
        }

        boolean dataSendResult;

        // The gatt check and the write share one lock hold, so release() cannot close and clear
        // the gatt between them.
        synchronized (gattLock) {
            if (characteristic == null) {
                LogUtils.warn(LOG_TAG, "[Scale]:  mWritePoint is incorrect.");
                return false;
            }
            if (GattHelper.getGatt() == null) {
                LogUtils.warn(LOG_TAG, "[Scale]:  mBluetoothGatt is incorrect.");
                return false;
            }
            characteristic.setValue(data);
            // Reset before the write. A callback that arrives before the wait below starts sets it
            // back to true, and the wait is then skipped.
            writeResponseReceived = false;
            // Two fixed payloads, compared in hex form ignoring case, are kept out of the log.
            // Every other payload is logged before and after the write.
            if (!("DB0400007B01".equalsIgnoreCase(HexUtils.bytesToHex(data)))
                && !("DB0120".equalsIgnoreCase(HexUtils.bytesToHex(data)))) {
                LogUtils.info(LOG_TAG, "[Scale]:  SDK-->Device : " + HexUtils.bytesToHex(data));
            }
            dataSendResult = GattHelper.getGatt().writeCharacteristic(characteristic);
            if (!("DB0400007B01".equalsIgnoreCase(HexUtils.bytesToHex(data)))
                && !("DB0120".equalsIgnoreCase(HexUtils.bytesToHex(data)))) {
                LogUtils.info(LOG_TAG, "[Scale]:  BLE Service data send flag = " + dataSendResult);
            }
        }
        // One retry after 10 ms when the stack refused the write. gattLock is not held during the
        // sleep, so other writers and release() are not held up.
        if (!dataSendResult) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                LogUtils.error(LOG_TAG, "[Scale]:  InterruptedException = " + e.getMessage());
            }
            synchronized (gattLock) {
                if (GattHelper.getGatt() != null && characteristic != null) {
                    dataSendResult = GattHelper.getGatt().writeCharacteristic(characteristic);
                    LogUtils.info(LOG_TAG,
                            "[Scale]:  Service data send for retry ,dataSendResult = " + dataSendResult);
                }
            }
        }
        // waitingWriteResponse marks that a writer is waiting. notifyWriteResponse() clears it
        // when it wakes the writer, so a true value after wait() means the 300 ms ran out or the
        // wait was interrupted. If the stack refused both earlier attempts and no callback came, a
        // third write is tried and its result is returned.
        synchronized (writeWaitLock) {
            if (!writeResponseReceived) {
                waitingWriteResponse = true;
                try {
                    writeWaitLock.wait(WRITE_WAIT_TIMEOUT);
                } catch (InterruptedException e) {
                    LogUtils.info(LOG_TAG, "[Scale]:  InterruptedException = " + e.getMessage());
                }
                if (waitingWriteResponse) {
                    LogUtils.info(LOG_TAG,
                            "[Scale]:  Wait onCharacteristicWrite() back, timeout = " + WRITE_WAIT_TIMEOUT);
                    if (!dataSendResult) {
                        synchronized (gattLock) {
                            if (GattHelper.getGatt() != null && characteristic != null) {
                                dataSendResult = GattHelper.getGatt().writeCharacteristic(characteristic);
                                LogUtils.info(LOG_TAG,
                                        "[Scale]:  Service data send for timeout ,dataTempSendResult = "
                                        + dataSendResult);
                            }
                        }
                    }
                    waitingWriteResponse = false;
                }
            }
        }
        return dataSendResult;
    }

    /**
     * notifyWriteResponse
     */
    private void notifyWriteResponse() {
        // Notifies only when a writer is waiting. Clearing the flag under the same lock lets the
        // writer tell a callback wake-up apart from a timeout.
        synchronized (writeWaitLock) {
            if (waitingWriteResponse) {
                writeWaitLock.notifyAll();
                waitingWriteResponse = false;
            }
        }
    }

    /**
     * getBtSwitchState
     * 
     * @return BT Switch State
     */
    private int getBtSwitchState() {
        return BleBtDeviceManager.getInstance().getBluetoothState();
    }

    /**
     * reConnect
     *
     * @param reConnectFlag true or false
     */
    private void reconnect(boolean reConnectFlag) {
        LogUtils.info(LOG_TAG,
                "[Scale]:  Enter reConnect() with reConnectFlag = " + reConnectFlag);
        // The flag is only logged. Every reconnect goes through release(), which closes the gatt
        // and decides whether to queue a new attempt.
        release();
    }

    /**
     * refreshDeviceCache
     *
     * @param bluetoothGatt BluetoothGatt
     * @param id refresh id
     * @return result
     */
    private boolean refreshDeviceCache(final BluetoothGatt bluetoothGatt, int id) {
        // Looks up BluetoothGatt.refresh() by reflection. Each id may trigger at most two
        // refreshes before a third call sends the link to reconnect(false), and so to release().
        LogUtils.info(LOG_TAG, "[Scale]:  Enter refreshDeviceCache().");
        if (null == bluetoothGatt) {
            LogUtils.error(LOG_TAG, "[Scale]:  BluetoothGatt parameter is null.");
            return false;
        }
        try {
            // refreshId 0 means no refresh is being tracked. For example, id 3 called twice raises
            // refreshCount from 0 to 1 and then to 2, and a third call with id 3 falls to the else
            // branch. A call with id 4 while refreshId is 3 sets the count back to 0 first.
            if (id != this.refreshId && this.refreshId != 0) {
                refreshCount = 0;
            }
            if (refreshCount <= 1) {
                refreshCount++;
                refreshId = id;
                Method refreshMethod = bluetoothGatt.getClass().getMethod("refresh");
                // Queued after the method lookup succeeds but before invoke(), so discovery is
                // retried 1 s later even if the refresh call throws or returns false.
                msgHandler.sendEmptyMessageDelayed(MSG_TRY_TO_DISCOVER_SERVICES, 1000L);
                LogUtils.info(LOG_TAG, "[Scale]:  Start to refresh Device Cache.");
                if (refreshMethod != null) {
                    boolean refreshed = (Boolean) refreshMethod.invoke(bluetoothGatt);
                    LogUtils.info(LOG_TAG, "[Scale]:  refresh Device Cache invoke result :" + refreshed);
                    return refreshed;
                }
            } else {
                LogUtils.error(LOG_TAG, "id =" + id + " call over times");
                // release(), reached through reconnect(), sets refreshId and refreshCount back to
                // 0, so the next link starts a fresh count.
                reconnect(false);
            }
        } catch (NoSuchMethodException e) {
            LogUtils.error(LOG_TAG,
                    "[Scale]:  An exception occur while refreshing device:" + "NoSuchMethodException");
        } catch (IllegalAccessException ex) {
            LogUtils.error(LOG_TAG,
                    "[Scale]:  An exception occur while refreshing device:" + "IllegalAccessException");
        } catch (Exception e) {
            LogUtils.error(LOG_TAG,
                    "[Scale]:  An exception occur while refreshing device:" + "Other Exception");
        }
        // Reached after any caught exception and after the over-limit path.
        return false;
    }

    /**
     * release
     */
    private void release() {
        // Called from the msgHandler thread and also directly from GATT callbacks through
        // reconnect(), so the handler cleanup and retry decision below can run on either thread.
        LogUtils.info(LOG_TAG,
                "[Scale]:  Enter release() with state = " + FatBleConnectManager.getInstance().getConnectState());
        // The gatt is disconnected, closed and cleared under gattLock, so a concurrent
        // writeCharacteristic() sees either the old gatt or null.
        synchronized (gattLock) {
            if (GattHelper.getGatt() != null) {
                LogUtils.info(LOG_TAG, "[Scale]:  Start to close gatt.");
                GattHelper.getGatt().disconnect();
                GattHelper.getGatt().close();
                GattHelper.setGatt(null);
            }
        }
        GattCharacteristicBase.disableAllNotifications();
        if (null != msgHandler) {
            // Removes every pending discovery, timeout, connect and refresh message. The connect
            // attempt queued further down is then the only message left.
            msgHandler.removeCallbacksAndMessages(null);
        } else {
            LogUtils.info(LOG_TAG, "[Scale]:  mMsgHandler = null so can not remove all message.");
        }
        // Refresh bookkeeping and the notification flag are per link, so they are reset before any
        // new attempt.
        refreshId = 0;
        refreshCount = 0;
        notificationFlag = false;
        // Allows up to three automatic reconnects (connectRetryCount 0, 1, 2), and only while the
        // state is not 2. connectDevice() resets the count. Each attempt is posted one second
        // after this release.
        if (connectRetryCount < 3
            && (2 != FatBleConnectManager.getInstance().getConnectState())) {
            connectRetryCount++;
            // The count rises even when no attempt is queued, such as after a requested disconnect
            // or with Bluetooth off. For example, with the count at 2 a release queues the third
            // attempt, and the next release goes to the else branch and sets the final state.
            int btState = getBtSwitchState();
            LogUtils.info(LOG_TAG, "[Scale]:  Try connect with BT switch state = " + btState);
            if ((!disconnectRequested) && (BT_SWITCH_ON == btState)) {
                if (null != msgHandler) {
                    msgHandler.sendEmptyMessageDelayed(MSG_ATTEMPT_TO_CONNECT_DEVICE, 1000L);
                } else {
                    LogUtils.info(LOG_TAG, "[Scale]:  mMsgHandler = null.");
                }
            } else {
                // Sets 4 if the state is still 1 at this point, and 3 for any other state.
                if (1 == FatBleConnectManager.getInstance().getConnectState()) {
                    setDeviceState(4);
                } else {
                    setDeviceState(3);
                }
            }
        } else {
            if (1 == FatBleConnectManager.getInstance().getConnectState()) {
                setDeviceState(4);
            } else {
                setDeviceState(3);
            }
        }
    }

    /**
     * setDeviceState
     *
     * @param state state
     */
    protected void setDeviceState(int state) {
        FatBleConnectManager.getInstance().updateConnectState(state);
    }

    /**
     * register Characteristic Service
     *
     * @param characteristicKey characteristic UUID
     * @param characteristicServiceImpl characteristicServiceImpl
     */
    public static void registerService(String characteristicKey, GattCharacteristicBase characteristicServiceImpl) {
        // Fills the static map that onCharacteristicChanged() uses. The registered object's
        // getCharacteristicKey() must parse as an int, or the dispatch there throws
        // NumberFormatException.
        characteristicServices.put(characteristicKey, characteristicServiceImpl);
    }

    /**
     * Callback for GATT events of the scale
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Runs on the GATT callback thread, not on msgHandler's. Only the connected and
        // disconnected states are acted on, and any other newState is only logged.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtils.warn(LOG_TAG, "[Scale]:  onConnectionStateChange() status = "
                    + status + " newState = " + newState);
            LogUtils.info(LOG_TAG, "[Scale]:  onConnectionStateChange() wsignal log status = "
                    + status + " newState = " + newState);
            // If release() has already cleared the gatt, the callback's gatt is adopted, so a
            // following release() can still disconnect and close it.
            if (null == GattHelper.getGatt()) {
                LogUtils.warn(LOG_TAG, "[Scale]:  FatBluetoothGattManager.getBleGatt() is null");
                GattHelper.setGatt(gatt);
            }
            if (BluetoothProfile.STATE_CONNECTED == newState) {
                LogUtils.info(LOG_TAG, "[Scale]:  GATT connect success");
                LogUtils.info(LOG_TAG, "[Scale]:  Connected to GATT server.");
                // Cancels the 20 s connect timeout that MSG_RECONNECT_DEVICE armed. Discovery is
                // then queued 1 s later.
                msgHandler.removeMessages(MSG_DETECT_TIMEOUT);
                msgHandler.sendEmptyMessageDelayed(MSG_TRY_TO_DISCOVER_SERVICES, 1000L);
            } else {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    setDeviceState(3);
                    LogUtils.info(LOG_TAG, "[Scale]:  GATT connect failed");
                    LogUtils.info(LOG_TAG, "[Scale]:  Disconnected from GATT server.");
                    // Clears pending discovery, timeout and connect messages for the lost link
                    // before release() decides what to queue.
                    msgHandler.removeCallbacksAndMessages(null);
                    int state = getBtSwitchState();
                    LogUtils.info(LOG_TAG, "[Scale]:  BT switch state = " + state);
                    // Both branches end in release(). Whether another attempt is queued is
                    // decided there from disconnectRequested, the switch state and the retry
                    // count.
                    if ((!disconnectRequested) && (BT_SWITCH_ON == state)) {
                        if (notificationFlag) {
                            LogUtils.info(LOG_TAG, "[Scale]:  setNotificationFlag is true.");
                            reconnect(true);
                        } else {
                            LogUtils.info(LOG_TAG, "[Scale]:  setNotificationFlag is false.");
                            reconnect(false);
                        }
                    } else {
                        LogUtils.warn(LOG_TAG,
                                "[Scale]:  Wanted disconnect or bt switch is not on occur, so release.");
                        release();
                    }
                }
            }
        }

        // A null gatt here means release() has already cleared the link, so the link goes back
        // through release(). On failure, refresh id 3 allows two cache refreshes with rediscovery
        // before the link is reconnected.
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            GattHelper.setGattStatus(status);
            LogUtils.info(LOG_TAG, "[Scale]:  onServicesDiscovered() status = " + status);
            if (null == GattHelper.getGatt()) {
                LogUtils.info(LOG_TAG, "[Scale]:  FatBluetoothGattManager.getBleGatt() is null");
                reconnect(false);
                return;
            }
            if (BluetoothGatt.GATT_SUCCESS == status) {
                LogUtils.info(LOG_TAG, "[Scale]:  Service discover success.");
                msgHandler.removeMessages(MSG_DETECT_TIMEOUT);
                if (null == GattHelper.getGatt() || !GattHelper.getGatt().equals(gatt)) {
                    GattHelper.setGatt(gatt);
                }
                // Raised to 1 only from states other than 1 and 2, so an existing state 2 is never
                // lowered here.
                if (1 != FatBleConnectManager.getInstance().getConnectState()
                    && 2 != FatBleConnectManager.getInstance().getConnectState()) {
                    FatBleConnectManager.getInstance().updateConnectState(1);
                }
                LogUtils.info(LOG_TAG,
                        "[Scale]:  start FatBLEAuthenticManager call startAuthentic.");
                FatBleAuthenticManager.startAuthentic();
            } else {
                LogUtils.info(LOG_TAG, "[Scale]:  Service discover fail.");
                refreshDeviceCache(GattHelper.getGatt(), 3);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS &&
                characteristic.getUuid().toString().equals(FAT_UUID_READ_MAC)) {
                final byte[] data = characteristic.getValue();
                String mac = new String(data).replaceAll("\\.", "");
            }
            // A failed read is only logged here, unlike a failed write, whose status goes into
            // StateHolder.
            if (BluetoothGatt.GATT_SUCCESS == status) {
                LogUtils.info(LOG_TAG, "[Scale]:  Device-->SDK Characteristic has been read. ");
            } else {
                LogUtils.info(LOG_TAG,
                        "[Scale]:  Device-->SDK onCharacteristicRead error status = " + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Set for every status, so a failed write also ends the writer's wait in
            // writeCharacteristic() instead of letting it run to the timeout.
            writeResponseReceived = true;
            if (BluetoothGatt.GATT_SUCCESS == status) {
                String uuid = characteristic.getUuid().toString();
                if (!uuid.equalsIgnoreCase(FAT_UUID_WRITE_KEY) && !"DB0120"
                .equals(HexUtils.bytesToHex(characteristic.getValue()))) {
                    LogUtils.info(LOG_TAG, "wsignal " + "[Scale]:  SDK-->Device write success with UUID:" + uuid);
                    LogUtils.info(LOG_TAG,
                            "wsignal " + "[Scale]:  SDK-->Device write success with:" +
                                    HexUtils.bytesToHex(characteristic.getValue()));
                }
            } else {
                LogUtils.info(LOG_TAG,
                        "[Scale]:  SDK-->Device onCharacteristicWrite error status = " + status);
                StateHolder.setState(status);
            }
            notifyWriteResponse();
        }

        // Notification payloads are queued to sendHandler, so parsing runs on the send thread and
        // not on the callback thread.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtils.info(LOG_TAG, "[Scale]:  onCharacteristicChanged!");

            if (null == characteristic) {
                LogUtils.info(LOG_TAG, "[Scale]:  onCharacteristicChanged characteristic is null, return!");
                return;
            } else {
                LogUtils.info(LOG_TAG, "[Scale]:  wsignal " + "onCharacteristicChanged UUID: " + characteristic.getUuid().toString());
                LogUtils.info(LOG_TAG, "[Scale]:  wsignal " + "onCharacteristicChanged: " + HexUtils.bytesToHex(characteristic.getValue()));
            }
            if (characteristicServices != null) {
                byte[] data = characteristic.getValue();
                String uuid = characteristic.getUuid().toString();
                // The key is the characteristic UUID string. The matched object's own key is what
                // travels in the message, so DataHandler can look it up again.
                GattCharacteristicBase service = characteristicServices.get(uuid);
                if (service != null) {
                    LogUtils.info(LOG_TAG,
                            "[Scale]:  now characteristic service id:" + service.getCharacteristicKey());
                    Message message = new Message();
                    message.what = DATA_RECV_FLAG;
                    // The key must be numeric. For example, a key of "5" travels as arg1 = 5.
                    message.arg1 = Integer.parseInt(service.getCharacteristicKey());
                    message.obj = data;
                    sendHandler.sendMessage(message);
                }
            }
        }

        // Status 0 is BluetoothGatt.GATT_SUCCESS. Failure uses refresh id 4, so it keeps its own
        // count of two refreshes apart from discovery failures.
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtils.info(LOG_TAG, "[Scale]:  Enter onDescriptorWrite with status =" + status);
            if (status == 0) {
                LogUtils.info(LOG_TAG, "[Scale]:  wsignal onDescriptorWrite success.");
                // Clearing refreshId does not reset refreshCount. refreshDeviceCache() resets the
                // count only when the previous id is nonzero, so a later refresh continues the old
                // count.
                refreshId = 0;
            } else {
                LogUtils.info(LOG_TAG, "[Scale]:  wsignal onDescriptorWrite failed");
                boolean refreshResult = refreshDeviceCache(GattHelper.getGatt(), 4);
                LogUtils.info(LOG_TAG, "[Scale]:  refreshResult = " + refreshResult);
            }
        }
    };

    /**
     * Handles connection lifecycle messages
     */
    private class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * All connect, discovery, timeout and release steps run in order on the receive-data
         * thread's looper.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.info(LOG_TAG, "[Scale]:  receive msg:" + msg.what);
            switch (msg.what) {
                // With an existing gatt, it is disconnected, then closed 5 s later by
                // MSG_REFRESH_DEVICE, and a new connect runs 1 s after that. For example,
                // connectDevice() at 0 s leads to connectGatt() at about 6.1 s. If the disconnect
                // brings a disconnected callback first, that callback removes the pending refresh
                // message and release() takes over.
                case MSG_ATTEMPT_TO_CONNECT_DEVICE:
                    removeMessages(MSG_ATTEMPT_TO_CONNECT_DEVICE);
                    if (null != GattHelper.getGatt()) {
                        GattHelper.getGatt().disconnect();
                        sendEmptyMessageDelayed(MSG_REFRESH_DEVICE, 5000L);
                    } else {
                        LogUtils.info(LOG_TAG, "[Scale]:  FatBluetoothGattManager.getBleGatt() is null");
                        sendEmptyMessage(MSG_RECONNECT_DEVICE);
                    }
                    break;
                case MSG_RECONNECT_DEVICE:
                    // The 20 s timeout is armed before connectGatt(). It is removed on
                    // STATE_CONNECTED or on discovery success. Otherwise MSG_DETECT_TIMEOUT
                    // disconnects and goes through release(), which counts it as a retry.
                    sendEmptyMessageDelayed(MSG_DETECT_TIMEOUT, 20000L);
                    setDeviceState(1);
                    // bluetoothDevice is set only by connectDevice(), which must have run before
                    // this message. autoConnect is false, so this is a single direct connect
                    // attempt that the timeout above guards.
                    GattHelper.setGatt(bluetoothDevice.connectGatt(context, false, gattCallback));
                    LogUtils.info(LOG_TAG,
                            "[Scale]:  connectGatt() FatBluetoothGattManager.getBleGatt() = " + GattHelper.getGatt());
                    break;
                // The gatt is closed but left in GattHelper until MSG_RECONNECT_DEVICE replaces
                // it. If release() has cleared it in the meantime, no connect is queued.
                case MSG_REFRESH_DEVICE:
                    if (null != GattHelper.getGatt()) {
                        GattHelper.getGatt().close();
                        sendEmptyMessageDelayed(MSG_RECONNECT_DEVICE, 1000L);
                    }
                    break;
                case MSG_TRY_TO_DISCOVER_SERVICES:
                    if (null != GattHelper.getGatt()) {
                        // The same 20 s timeout guards discovery. onServicesDiscovered() removes
                        // it only on success, so after a failure it stays pending alongside the
                        // refresh retry.
                        sendEmptyMessageDelayed(MSG_DETECT_TIMEOUT, 20000L);
                        LogUtils.info(LOG_TAG,
                                "[Scale]:  Attempting to start service discovery:" + GattHelper.getGatt()
                                        .discoverServices());
                    }
                    break;
                case MSG_RELEASE_RESOURCES:
                    LogUtils.info(LOG_TAG, "[Scale]:  wsignal " + "MSG_RELEASE_RESOURCES 释放资源事件");
                    release();
                    break;
                // Disconnects the gatt if one exists, then goes through release(), which closes it
                // and queues a new attempt only while retries remain.
                case MSG_DETECT_TIMEOUT:
                    removeMessages(MSG_DETECT_TIMEOUT);
                    LogUtils.info(LOG_TAG, "[Scale]:  wsignal " + "MSG_DETECT_TIMEOUT 超时重连");
                    if (null != GattHelper.getGatt()) {
                        GattHelper.getGatt().disconnect();
                    }
                    reconnect(true);
                    break;
                case MSG_BT_SWITCH_OFF:
                    int currentState = FatBleConnectManager.getInstance().getConnectState();
                    if (2 == currentState) {
                        LogUtils.info(LOG_TAG,
                            "[Scale]:  BT Switch off and bt connect state is connected so start to release.");
                        // Marked as requested, so release() reports a state instead of queuing a
                        // reconnect. Nothing is done unless the state is 2.
                        disconnectRequested = true;
                        release();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Dispatches received characteristic data
     */
    private class DataHandler extends Handler {
        public DataHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the send thread for payloads from onCharacteristicChanged().
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DATA_RECV_FLAG) {
                // The key goes from string to int and back, so a key such as "05" arrives as "5".
                // findInstance() must hold it in that form.
                String serviceKey = String.valueOf(msg.arg1);
                byte[] data = (byte[]) msg.obj;
                LogUtils.info(LOG_TAG, "[Scale]:  wsignal [Scale]:  Device-->SDK: " + HexUtils.bytesToHex(data));
                if (null != data) {
                    LogUtils.info(LOG_TAG, "[[Scale]: ]: wsignal [Scale]:  Device-->SDK: " + HexUtils.bytesToHex(data));
                    // The lookup uses GattCharacteristicBase.findInstance() rather than the
                    // characteristicServices map. An unknown key drops the payload without
                    // logging.
                    GattCharacteristicBase service = GattCharacteristicBase.findInstance(serviceKey);
                    if (service != null) {
                        service.onDataReceived(data);
                    }
                }
            }
        }
    }
}
