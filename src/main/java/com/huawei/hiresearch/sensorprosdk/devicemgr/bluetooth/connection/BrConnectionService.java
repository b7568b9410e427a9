/*
 * Manages one classic Bluetooth RFCOMM link to a sensor device. connect() pairs through
 * BtPairManager if needed, then a ConnectThread picks a service UUID from the product type, opens
 * the socket and hands it to a DataTransferThread, which reads frames and posts each chunk to
 * ReceiveHandler for the DataCallback. Progress is an int state (1 connecting, 2 connected, 3 lost
 * or disconnected, 4 failed) changed only through setState, which reports each change. A 20 s
 * watchdog on TimeoutHandler disconnects if the connect thread has not started. The two thread
 * references are static, so every instance shares them.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.bluetooth.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener.BluetoothIntCallback;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener.DataCallback;
import com.huawei.hiresearch.sensorprosdk.devicemgr.core.BtPairManager;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class BrConnectionService implements BrConnection {

    private static final String TAG = "BTSDK_BTDeviceBRService";

    /**
     * Static, so there is one connect attempt per process; connectBtDevice or disconnect on any
     * instance cancels whatever attempt is running.
     */
    private static ConnectThread connectThread;

    private static final Object connectLock = new Object();

    /**
     * Static like connectThread: a new connection on any instance closes the transfer thread
     * another instance started.
     */
    private static DataTransferThread dataTransferThread;

    private static final Object dataTransferLock = new Object();

    /**
     * Set from the constructor and replaced by each ConnectThread; state reports and the read loop
     * take the name and address from it.
     */
    private BluetoothDevice btDevice = null;

    private DataCallback dataListener = null;

    private TimeoutHandler timeoutHandler;
    private ReceiveHandler receiveHandler;
    /**
     * When true, ConnectThread.run waits an extra 1000 ms before connecting; the pairing callback
     * clears it.
     */
    private boolean extraConnectDelay = false;
    /**
     * One object for the life of the service: setState and the read loop overwrite its name,
     * address and state, and the same object goes to every callback.
     */
    private DeviceInfo deviceInfo = new DeviceInfo();

    private BtPairManager pairManager = null;

    /**
     * 1 connecting, 2 connected, 3 lost or disconnected, 4 failed; written only by setState, which
     * holds this object's lock.
     */
    private int state;

    /**
     * -1 means no product type was given, which turns off the fallback in ConnectThread and makes
     * getDefaultDeviceName return an empty string.
     */
    private int productType = -1;

    public BrConnectionService(Context context, BluetoothDevice bluetoothDevice, DataCallback dataCallback, int productType) {
        btDevice = bluetoothDevice;
        dataListener = dataCallback;
        pairManager = BtPairManager.getInstance();
        // Bind state is set to 1 once here; the state reports below leave it as is.
        deviceInfo.setBindState(1);
        this.productType = productType;

        // Both handlers run on shared looper threads from ThreadManager: the watchdog on the send
        // thread and data delivery on the receive thread, so callbacks do not run on the socket
        // reading thread.
        HandlerThread sendHandlerThread = ThreadManager.getInstance().getSendHandlerThread();
        timeoutHandler = new TimeoutHandler(sendHandlerThread.getLooper());
        HandlerThread recDataHandlerThread = ThreadManager.getInstance().getRecDataHandlerThread();
        receiveHandler = new ReceiveHandler(recDataHandlerThread.getLooper());
    }

    /**
     * Replaces any running connect attempt with a new ConnectThread for the device, then closes
     * any existing data transfer thread, so a link left from an earlier connection is released as
     * well.
     */
    private void connectBtDevice(BluetoothDevice bluetoothDevice) {
        LogUtils.info(TAG, "Enter connectBTDeviceThread().");
        synchronized (connectLock) {
            if (null != connectThread) {
                connectThread.cancel();
                connectThread = null;
            }
            LogUtils.info(TAG, "Start ConnectThread.");
            connectThread = new ConnectThread(bluetoothDevice);
            connectThread.start();
        }

        synchronized (dataTransferLock) {
            if (null != dataTransferThread) {
                LogUtils.info(TAG, "mDataTransferThread is cancel.");
                dataTransferThread.close();
                dataTransferThread = null;
            }
        }
    }

    @Override
    public void connect(BluetoothDevice bluetoothDevice) {
        // A null device returns at once, with no state report and no watchdog.
        if (null == bluetoothDevice) {
            LogUtils.error(TAG, "btDevice is null.");
            return;
        }
        LogUtils.info(TAG, "Start to report connecting state.");
        // State 1 is reported before pairing so that pairCallback.onCode only acts while this
        // attempt is still in progress.
        setState(1);
        LogUtils.info(TAG, "send delay time.");
        // Starts a 20 s watchdog (message 4) that ends in disconnect(). ConnectThread.run removes
        // it once the thread starts, and a failed pairing before that.
        timeoutHandler.sendEmptyMessageDelayed(4, 20000L);
        int bondState = bluetoothDevice.getBondState();
        // An unbonded device is paired first. The connect then continues from
        // pairCallback.onDeviceChanged.
        if (BluetoothDevice.BOND_BONDED != bondState) {
            LogUtils.info(TAG, "Need to pair btDevice." + bondState);
            boolean result = pairManager.pairDevice(bluetoothDevice, pairCallback);
            // A false result ends the attempt here with state 4, and the watchdog is removed so it
            // does not later run disconnect() against a failed attempt.
            if (!result) {
                LogUtils.info(TAG, "btDevice pair failed, so connect btDevice fail.");
                timeoutHandler.removeMessages(4);
                setState(4);
                return;
            }
        } else {
            LogUtils.info(TAG, "Do not need to pair btDevice, so connect btDevice directly.");
            connectBtDevice(bluetoothDevice);
            return;
        }
    }

    /**
     * Continues connect() after pairing: success starts the socket connect, failure reports state
     * 4, and onStatus is ignored.
     */
    private BluetoothIntCallback pairCallback = new BluetoothIntCallback() {
        @Override
        public void onStatus(int status) {

        }

        @Override
        public void onDeviceChanged(BluetoothDevice bluetoothDevice) {
            LogUtils.info(TAG, "btDevice paired.");
            // Clears the extra wait so the socket connect after a fresh pairing starts after the
            // base 500 ms only.
            extraConnectDelay = false;
            LogUtils.info(TAG, "Start to connect btDevice.");
            connectBtDevice(bluetoothDevice);
        }

        @Override
        public void onCode(int code) {
            LogUtils.info(TAG, "btDevice pair fail, so connect btDevice fail.");
            // Acts only while still connecting (state 1), so a pairing failure that arrives after
            // the attempt succeeded, failed or timed out changes nothing.
            if (1 == state) {
                timeoutHandler.removeMessages(4);
                setState(4);
            }
        }
    };

    /**
     * Called from ConnectThread.run on success. Any older transfer thread is closed, and the new
     * one is started before state 2 is reported, so a send() that sees state 2 also finds a thread
     * to write to.
     */
    public void onSocketConnected(BluetoothSocket bluetoothSocket) {
        synchronized (dataTransferLock) {
            if (dataTransferThread != null) {
                dataTransferThread.close();
                dataTransferThread = null;
            }
            dataTransferThread = new DataTransferThread(bluetoothSocket);
            dataTransferThread.start();
        }
        LogUtils.info(TAG, "Connect success, so report state.");
        setState(2);
    }

    /**
     * Reported by the read loop when the socket fails; setState ignores it if the attempt had
     * already failed.
     */
    private void onConnectionLost() {
        setState(3);
    }

    private void onConnectFailed() {
        setState(4);
    }

    /**
     * Synchronized on this object, the same lock send() uses to check the state. Each report first
     * refreshes the name and address in deviceInfo, falling back to getDefaultDeviceName when the
     * device has no name.
     */
    protected synchronized void setState(int newState) {
        // Keeps a failure (4) from being overwritten by a later lost report (3), for example when
        // disconnect() or a closed socket follows a failed attempt.
        if (newState == 3 && state == 4) {
            return;
        }
        // Repeated values are dropped, so disconnect() after a lost connection reports nothing
        // new.
        if (newState != state) {
            state = newState;
            if (null != dataListener) {
                LogUtils.info(TAG, "report connect state = " + newState);
                if (null != deviceInfo) {
                    if (null != btDevice) {
                        if (TextUtils.isEmpty(btDevice.getName())) {
                            deviceInfo.setDeviceName(getDefaultDeviceName());
                        } else {
                            deviceInfo.setDeviceName(btDevice.getName());
                        }
                        deviceInfo.setDeviceAddress(btDevice.getAddress());
                    }
                    deviceInfo.setConnectState(state);
                    dataListener.onDataStatus(deviceInfo, newState);
                }
            }
        }
    }

    /**
     * Reports state 3 first, then closes the connect socket and the transfer streams; closing the
     * socket makes a blocked connect or read throw, which ends that thread through onConnectFailed
     * or onConnectionLost. With no threads running it only reports the state.
     */
    @Override
    public void disconnect() {
        LogUtils.info(TAG, "Enter disconnectBTDevice.");
        // The watchdog is removed first so it cannot call disconnect() a second time.
        timeoutHandler.removeMessages(4);
        setState(3);
        synchronized (connectLock) {
            if (null != connectThread) {
                connectThread.cancel();
                connectThread = null;
            }
        }
        synchronized (dataTransferLock) {
            if (null != dataTransferThread) {
                dataTransferThread.close();
                dataTransferThread = null;
            }
        }
    }

    /**
     * Returns false unless state is 2 and a transfer thread exists. true only means the bytes were
     * handed to write(), which logs IO errors instead of reporting them.
     */
    @Override
    public boolean send(byte[] data) {
        synchronized (this) {
            if (2 != state) {
                LogUtils.error(TAG, "Connect State is not connect.");
                return false;
            }
        }
        // The thread reference is copied under the lock and written to outside it, so a slow write
        // does not hold dataTransferLock against connect or disconnect.
        DataTransferThread transferThread;
        synchronized (dataTransferLock) {
            transferThread = dataTransferThread;
        }
        if (null == transferThread) {
            LogUtils.error(TAG, "dataTransferThread is null.");
            return false;
        }
        transferThread.write(data);
        return true;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public void onBtSwitchChanged(int status) {
        LogUtils.info(TAG, "Enter btSwitchChangeInfo() with status = " + status);
        // Status 1 is the only value handled; any other value is only logged.
        if (1 == status) {
            // A pending connect is marked failed first. Example: state 1 becomes 4 here, so the
            // check below does not match and disconnect() is not called; from state 2,
            // disconnect() reports 3 and closes the link.
            if (1 == state) {
                setState(4);
            }
            int currentState = state;
            if ((2 == currentState) || (1 == currentState)) {
                LogUtils.info(TAG, "BT Switch off and bt connect state is connected so start to release.");
                disconnect();
            }
        } else {
            LogUtils.info(TAG, "mMsgHandler = null.");
        }
    }

    @Override
    public int getState() {
        return state;
    }

    /**
     * One connect attempt: the constructor picks the service UUID and creates the socket, run()
     * waits, connects and hands the socket on, and cancel() closes the socket to abort.
     */
    private class ConnectThread extends Thread {

        private final BluetoothSocket socket;
        private String socketType = "Secure";

        public ConnectThread(BluetoothDevice bluetoothDevice) {
            LogUtils.info(TAG, "Enter ConnectThread.");
            BluetoothSocket secureSocket = null;
            if (bluetoothDevice == null) {
                LogUtils.error(TAG, "ConnectThread: device parameter is null.");
                socket = null;
                // With no device no socket is made, and run() later reports failure.
                btDevice = null;
                return;
            }
            // Overwrites the outer device, so state reports name the device of the latest attempt.
            btDevice = bluetoothDevice;
            UUID secureSocketUuid = null;
            int deviceProductType = pairManager.getProductType(bluetoothDevice);
            LogUtils.info(TAG, "Device product type = " + deviceProductType);
            // Falls back to the constructor's product type only when the pair manager knows no
            // type for the device (-1), the device reports no name, and a type was given.
            if ((-1 == deviceProductType)
                && TextUtils.isEmpty(bluetoothDevice.getName())
                && -1 != productType) {
                LogUtils.info(TAG, "device name is null so use mProductType with value = " + productType);
                deviceProductType = productType;
            }
            try {
                // Product types 0, 1, 4 and 7 map to fixed service UUIDs; other types get a UUID
                // only through the name check below.
                switch (deviceProductType) {
                    case 0:
                        secureSocketUuid = UUID.fromString("82ff3820-8411-400c-b85a-55bdb32cf056");
                        break;
                    case 1:
                        secureSocketUuid = UUID.fromString("82ff3820-8411-400c-b85a-55bdb32cf057");
                        break;
                    case 4:
                        secureSocketUuid = UUID.fromString("82ff3820-8411-400c-b85a-55bdb32cf059");
                        break;
                    case 7:
                        secureSocketUuid = UUID.fromString("82ff3820-8411-400c-b85a-55bdb32cf060");
                        break;
                    default:
                        LogUtils.error(TAG, "Do not find suitable UUID info.");
                        String checkDeviceName = bluetoothDevice.getName();
                        if (!TextUtils.isEmpty(checkDeviceName)) {
                            // An unknown type whose name contains either of two markers uses the
                            // same UUID as type 7.
                            if (checkDeviceName.contains("ACME")
                                    || checkDeviceName.contains("ZENITH")) {
                                secureSocketUuid = UUID.fromString("82ff3820-8411-400c-b85a-55bdb32cf060");
                            }
                        }
                        break;
                }
                // Without a UUID, or if socket creation throws, socket stays null and run()
                // reports failure instead of connecting.
                if (secureSocketUuid != null) {
                    secureSocket = bluetoothDevice.createRfcommSocketToServiceRecord(secureSocketUuid);
                } else {
                    LogUtils.error(TAG, "mSecureSocketUUID is null.");
                }
            } catch (IOException e) {
                LogUtils.error(TAG, "create socket exception with info = " + e.getMessage());
            }
            socket = secureSocket;
        }

        @Override
        public void run() {
            // Removing the watchdog here means the 20 s limit covers pairing and the wait for this
            // thread to start, not the blocking socket.connect() below.
            timeoutHandler.removeMessages(4);
            setName("ConnectThread" + socketType);
            try {
                // Wait before connecting, longer when an extra delay is requested
                Thread.sleep(500L);
                if (extraConnectDelay) {
                    Thread.sleep(1000L);
                }
            } catch (InterruptedException e) {
                // An interrupted wait is only logged, and the connect goes ahead.
                LogUtils.error(TAG, "InterruptedException = " + e.getMessage());
            }
            // Called before every connect attempt, including one about to fail for lack of a
            // socket.
            pairManager.prepareConnect();
            if (null == socket) {
                LogUtils.error(TAG, "mBTSocket is null.");
                onConnectFailed();
                return;
            }
            try {
                // Blocks until connected or until cancel() closes the socket, which surfaces as
                // the IOException handled below.
                socket.connect();
            } catch (IOException e) {
                try {
                    LogUtils.error(TAG, "mBTSocket connect IOException1 with info = " + e.getMessage());
                    socket.close();
                } catch (IOException e1) {
                    LogUtils.error(TAG, "mBTSocket connect IOException2 with info = " + e1.getMessage());
                }
                onConnectFailed();
                return;
            } catch (NullPointerException e) {
                try {
                    LogUtils.error(TAG, "mBTSocket connect NullPointerException1 with info = " + e.getMessage());
                    socket.close();
                } catch (IOException e1) {
                    LogUtils.error(TAG, "mBTSocket connect NullPointerException2 with info = " + e.getMessage());
                }
                onConnectFailed();
                return;
            }

            LogUtils.info(TAG, "Start DataTransferThread.");
            // Hands the open socket to a new DataTransferThread and reports state 2.
            onSocketConnected(socket);
        }

        public void cancel() {
            try {
                if (null != socket) {
                    socket.close();
                }
            } catch (IOException e) {
                LogUtils.error(TAG, "Close socket exception with info = " + e.getMessage());
            }
        }
    }

    /**
     * Owns the open socket: run() reads frames until the stream fails, write() sends raw bytes on
     * the caller's thread, and close() shuts both streams and the socket.
     */
    private class DataTransferThread extends Thread {
        private final InputStream inStream;
        private final OutputStream outStream;
        private final BluetoothSocket socket;

        DataTransferThread(BluetoothSocket bluetoothSocket) {
            socket = bluetoothSocket;
            // If the streams cannot be obtained they stay null, and write() then only logs.
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = bluetoothSocket.getInputStream();
                outputStream = bluetoothSocket.getOutputStream();
            } catch (IOException e) {
                LogUtils.error(TAG, "Get Input Stream Handle exception with info = " + e.getMessage());
            }
            inStream = inputStream;
            outStream = outputStream;
        }

        @Override
        public void run() {
            // 1032 bytes caps one read: the first chunk holds the 3 header bytes plus at most 1029
            // body bytes, later chunks up to 1032.
            byte[] recBuffer = new byte[1032];
            while (true) {
                try {
                    // Refreshes the name and address in deviceInfo before each frame, since the
                    // receive handler passes that object along with the data.
                    if (null != dataListener && null != deviceInfo && null != btDevice) {
                        if (TextUtils.isEmpty(btDevice.getName())) {
                            deviceInfo.setDeviceName(getDefaultDeviceName());
                        } else {
                            deviceInfo.setDeviceName(btDevice.getName());
                        }
                        deviceInfo.setDeviceAddress(btDevice.getAddress());
                    }
                    // Frame header: flag byte 0x5A followed by a two-byte big-endian length
                    int remaining = 3;
                    int offset = 0;
                    int len;
                    int bodySize;
                    // Loops until all 3 header bytes arrive, as read may return fewer; a result of
                    // 0 or -1 ends the connection.
                    while (remaining > 0) {
                        len = inStream.read(recBuffer, offset, remaining);
                        if (len <= 0) {
                            throw new IOException("end of stream");
                        }
                        remaining -= len;
                        offset += len;
                    }
                    // The bytes to read are 2 more than the length field. Example: header 5A 00 10
                    // gives bodySize 16 and len 18, so 18 more bytes are read after the header.
                    bodySize = ((recBuffer[1] & 0xFF) << 8) | (recBuffer[2] & 0xFF);
                    len = bodySize + 2;
                    // A wrong flag byte drops the frame: one read of up to a full buffer discards
                    // whatever is waiting, and the loop starts over with a new header.
                    if (((recBuffer[0] & 0xff) != 90) || len <= 0) {
                        LogUtils.error(TAG, "remain: " + len + "," + HEXUtils.byteToHex(recBuffer));
                        inStream.read(recBuffer, 0, 1032);
                        continue;
                    }
                    // The first chunk is read after the header at offset 3 and posted together
                    // with it; offset then resets to 0, so later chunks hold body bytes only.
                    // Example, when each read fills its request: len 18 posts 21 bytes; len 2000
                    // posts 1032 bytes, then 971.
                    while (len > 0) {
                        int readLen = Math.min(1032 - offset, len);
                        int readSize = inStream.read(recBuffer, offset, readLen);
                        if (readSize <= 0) {
                            throw new IOException("end of stream");
                        }
                        len -= readSize;
                        Message msg = new Message();
                        msg.what = 1;
                        // A copy is posted because recBuffer is overwritten by the next read on
                        // this thread.
                        msg.obj = Arrays.copyOfRange(recBuffer, 0, offset + readSize);
                        receiveHandler.sendMessage(msg);
                        offset = 0;
                    }
                } catch (IOException e) {
                    // Any read error or end of stream, including one caused by close(), ends the
                    // loop and reports state 3.
                    LogUtils.error(TAG, "SPP Socket read occur IOException with info = " + e.getMessage());
                    onConnectionLost();
                    break;
                }
            }
        }

        /**
         * Writes on the caller's thread; IO errors are only logged, so send() still returns true.
         */
        void write(byte[] sendBuffer) {
            try {
                if (null != outStream) {
                    outStream.write(sendBuffer);
                } else {
                    LogUtils.info(TAG, "Send BT Data with mBTOutStream is null.");
                }
            } catch (IOException e) {
                LogUtils.error(TAG, "SPP Socket send occur IOException with info = " + e.getMessage());
            }
        }

        /**
         * Each close is tried on its own so one failure does not keep the others open; closing the
         * socket ends a blocked read in run().
         */
        void close() {
            try {
                if (null != inStream) {
                    inStream.close();
                } else {
                    LogUtils.info(TAG, "Cancel Spp Socket with mBTInStream is null.");
                }
            } catch (IOException e) {
                LogUtils.error(TAG, "In Stream close occur IOException with info = " + e.getMessage());
            }

            try {
                if (null != outStream) {
                    outStream.close();
                } else {
                    LogUtils.info(TAG, "Cancel Spp Socket with mBTOutStream is null.");
                }
            } catch (IOException e) {
                LogUtils.error(TAG, "Out Stream close occur IOException with info = " + e.getMessage());
            }

            try {
                socket.close();
            } catch (IOException e) {
                LogUtils.error(TAG, "Socket close occur IOException with info = " + e.getMessage());
            }
        }
    }

    /**
     * Runs on the receive looper and passes each posted chunk (what 1), with its length and the
     * shared deviceInfo, to the DataCallback.
     */
    private class ReceiveHandler extends Handler {
        ReceiveHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (msg.obj instanceof byte[]) {
                        byte[] body = (byte[]) msg.obj;
                        if (body != null && dataListener != null) {
                            dataListener.onDataReceived(deviceInfo, body.length, body);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Name used when the device reports none: fixed names for product types 0 and 1, and an empty
     * string otherwise.
     */
    private String getDefaultDeviceName() {
        if (0 == productType) {
            return "ACME B1";
        } else if (1 == productType) {
            return "ACME B2";
        } else {
            return "";
        }
    }

    /**
     * Handles only the connect watchdog (what 4), posted by connect().
     */
    private class TimeoutHandler extends Handler {

        public TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    removeMessages(4);
                    LogUtils.info(TAG, "wsignal MSG_DETECT_TIMEOUT 超时重连");
                    // Reports state 3 and closes any connect or transfer thread; if the attempt
                    // had already failed, setState keeps state 4.
                    disconnect();
                    break;
                default:
                    break;
            }
        }
    }
}
