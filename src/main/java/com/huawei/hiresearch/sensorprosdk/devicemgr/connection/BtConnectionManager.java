/*
 * Owns every classic Bluetooth link and sits between BrConnectionService and the SDK's data
 * callback. Outgoing commands go through sendDeviceData, which picks a link by address or by the
 * active address and frames the payload. Incoming pieces go through linkCallback, which keeps a
 * reassembly buffer per address and forwards only whole, CRC-checked bodies. The maps and scan
 * state are guarded by this instance's monitor, while link calls run outside it. A failed
 * handshake is remembered per address, so the link's later closing is reported as state 4 rather
 * than 3.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.hiresearch.sensorprosdk.SensorApplication;
import com.huawei.hiresearch.sensorprosdk.devicemgr.bluetooth.connection.BrConnectionService;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.DeviceInfo;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype.ResponseData;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener.DataCallback;
import com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.listener.DeviceCallback;
import com.huawei.hiresearch.sensorprosdk.devicemgr.core.BtPairManager;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The classic Bluetooth link layer: discovery through the BluetoothAdapter, one
 * BrConnectionService per device, framing and unframing.
 * <p>
 * Frame: 0x5A | body length (2 bytes, big-endian) | body | CRC-16/CCITT (poly 0x1021, init
 * 0xFFFF, 2 bytes big-endian) over flag, length and body. The body is [serviceId][commandId]
 * [payload]. BrConnectionService hands over a frame in pieces (the first with the header); they
 * are joined, checked and passed on unframed to the data callback.
 * <p>
 * Status reports get the device's product type from BtPairManager and a category: 0 for product
 * type 0, 1 for the other known types, 2 (the full handshake, which reads the product type from
 * the device) for unknown ones.
 */
public class BtConnectionManager {
    private static final String TAG = "BtConnectionManager";

    /**
     * SharedPreferences file whose key "identify" holds the saved device address, written by
     * saveDeviceIdentify and compared in removeDeviceInfos.
     */
    private static final String PREFS = "sensorpro_device";

    private static BtConnectionManager instance;

    /**
     * One link per address; each connectDevice puts a new entry under the device's address.
     */
    private final Map<String, BrConnectionService> connections = new HashMap<>();

    /**
     * Partial incoming frame per address; it is dropped on connect and reset once a frame
     * completes, so pieces from different devices never mix.
     */
    private final Map<String, ByteArrayOutputStream> pendingFrames = new HashMap<>();

    /**
     * Addresses whose handshake failed; the next state 3 of such an address becomes 4, and the
     * entry is removed so that happens only once.
     */
    private final Set<String> failedHandshakes = new HashSet<>();

    /**
     * Devices found in the current discovery, each address once; getScanResult hands out copies.
     */
    private final List<BluetoothDevice> scanResult = new ArrayList<>();

    private DataCallback dataCallback;

    private DeviceCallback scanCallback;

    private DeviceInfo currentDevice;

    /**
     * Address sendDeviceData falls back to when a command names no device; removeDeviceInfos
     * clears it when that device is forgotten.
     */
    private String activeAddress = "";

    /**
     * Context the receiver was registered with, compared by identity so that a different SDK
     * context leads to a new registration.
     */
    private Context listeningContext;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // getParcelableExtra may give null; onDeviceFound returns early in that case.
                onDeviceFound(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // The callback is taken and cleared in one locked step, so a stopScan racing with
                // this broadcast cannot make both end callbacks fire.
                DeviceCallback callback = takeScanCallback();
                if (callback != null) {
                    callback.onDiscoveryFinished();
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Defaulting to STATE_ON turns a broadcast without the extra into a no-op.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
                if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                    // Iterates a copy, so links can be added or removed from the map meanwhile.
                    for (BrConnectionService connection : connectionList()) {
                        connection.onBtSwitchChanged(1);
                    }
                }
            }
        }
    };

    private final DataCallback linkCallback = new DataCallback() {
        @Override
        public void onDataReceived(DeviceInfo deviceInfo, int dataLength, byte[] data) {
            // The declared dataLength is not used; the whole piece is appended, and null comes
            // back until the frame is complete.
            byte[] body = reassemble(deviceInfo.getDeviceAddress(), data);
            if (body != null && dataCallback != null) {
                dataCallback.onDataReceived(deviceInfo, body.length, body);
            }
        }

        @Override
        public void onDataStatus(DeviceInfo deviceInfo, int status) {
            synchronized (BtConnectionManager.this) {
                // remove returns false for addresses without a failed handshake, so their state 3
                // passes through unchanged.
                if (status == 3 && failedHandshakes.remove(deviceInfo.getDeviceAddress())) {
                    status = 4;
                }
            }
            // Only a device still at category -1 is classified, by name: the first known name
            // gives type 0 and category 0, the second gives 1 and 1, and any other name gives -1
            // and category 2.
            if (deviceInfo.getDeviceCategory() == -1) {
                int productType = BtPairManager.getInstance().getProductType(deviceInfo.getDeviceName());
                deviceInfo.setProductType(productType);
                deviceInfo.setDeviceCategory(productType == -1 ? 2 : (productType == 0 ? 0 : 1));
            }
            if (dataCallback != null) {
                dataCallback.onDataStatus(deviceInfo, status);
            }
        }
    };

    private BtConnectionManager() {
        // Registers the receiver on first use; if the SDK context is still null at this point,
        // later listen calls from scanning register it instead.
        listen();
    }

    /**
     * Registers the adapter receiver with the SDK's context, again only when init gave another one.
     */
    private synchronized void listen() {
        Context context = SensorApplication.getContext();
        if (context != null && context != listeningContext) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(receiver, filter);
            listeningContext = context;
        }
    }

    public static synchronized BtConnectionManager getInstance() {
        if (instance == null) {
            instance = new BtConnectionManager();
        }
        return instance;
    }

    /**
     * Sets the callback hearing status reports and unframed packets of every link.
     */
    public void setDataCallback(DataCallback callback) {
        dataCallback = callback;
    }

    /**
     * Ends a running discovery; a pending scan callback hears onDiscoveryCanceled. The scan result
     * stays.
     */
    public void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // cancelDiscovery runs only while a discovery is active, but a pending scan callback still
        // hears onDiscoveryCanceled even if none was running.
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        DeviceCallback callback = takeScanCallback();
        if (callback != null) {
            callback.onDiscoveryCanceled();
        }
    }

    /**
     * Starts a classic discovery with a fresh scan result. Each device found is reported once;
     * the end of discovery is reported through onDiscoveryFinished.
     *
     * @param btType Bluetooth type of the wanted devices (discovery is classic for every type)
     * @param callback scan callback
     */
    public void startScanWithCallback(int btType, DeviceCallback callback) {
        // Registers again here in case the context was null when the instance was built.
        listen();
        synchronized (this) {
            // Clearing the result before the new callback is set lets devices seen in an earlier
            // scan be reported again.
            scanResult.clear();
            scanCallback = callback;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // startDiscovery returns false, for example while Bluetooth is off; the caller is then
        // told at once that discovery finished, provided its callback is still pending.
        if (adapter == null || !adapter.startDiscovery()) {
            LogUtils.warn(TAG, "start discovery failed, bt type " + btType);
            if (takeScanCallback() != null) {
                callback.onDiscoveryFinished();
            }
        }
    }

    public synchronized List<BluetoothDevice> getScanResult() {
        return new ArrayList<>(scanResult);
    }

    /**
     * Sets the device the link currently serves (null while connecting).
     */
    public synchronized void setCurrentDevice(DeviceInfo deviceInfo) {
        currentDevice = deviceInfo;
    }

    /**
     * Opens a link to the device; its states arrive through the data callback.
     */
    public void connectDevice(BluetoothDevice device) {
        // The product type comes from the device name at connect time, -1 for unknown names.
        BrConnectionService connection = new BrConnectionService(SensorApplication.getContext(), device,
                linkCallback, BtPairManager.getInstance().getProductType(device));
        synchronized (this) {
            connections.put(device.getAddress(), connection);
            // Drops leftover bytes of any earlier link to this address, so the new link's first
            // piece starts a fresh frame.
            pendingFrames.remove(device.getAddress());
        }
        // Connecting happens outside the lock; the link's states come back through linkCallback.
        connection.connect(device);
    }

    /**
     * Closes the link to the address.
     */
    public void disconnectDevice(String address) {
        BrConnectionService connection;
        synchronized (this) {
            // The link is removed under the lock and disconnected outside it, so a status callback
            // fired during disconnect can take the lock.
            connection = connections.remove(address);
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Forgets the devices: closes their links and drops them as active or saved device.
     */
    public void removeDeviceInfos(List<DeviceInfo> deviceInfos) {
        Context context = SensorApplication.getContext();
        for (DeviceInfo deviceInfo : deviceInfos) {
            String address = deviceInfo.getDeviceAddress();
            disconnectDevice(address);
            synchronized (this) {
                if (address.equalsIgnoreCase(activeAddress)) {
                    activeAddress = "";
                }
            }
            // The saved address is compared ignoring case and cleared only when it names this
            // device.
            if (context != null && address.equalsIgnoreCase(context.getSharedPreferences(PREFS, 0)
                    .getString("identify", ""))) {
                saveDeviceIdentify("");
            }
        }
    }

    /**
     * Frames the command's payload ([svc][cmd][TLVs]) and writes it to the link of its device
     * identify (or of the active device when that is empty).
     */
    public void sendDeviceData(ResponseData command) {
        String address = command.getDeviceIdentify();
        BrConnectionService connection;
        synchronized (this) {
            // A null or empty identify falls back to the active address; if that has no link
            // either, the command is dropped with a warning.
            connection = connections.get(address == null || address.isEmpty() ? activeAddress : address);
        }
        if (connection == null || command.getPayload() == null) {
            LogUtils.warn(TAG, "no link for " + address);
            return;
        }
        connection.send(buildFrame(command.getPayload()));
    }

    public synchronized void setActiveDevice(String address) {
        activeAddress = address;
    }

    /**
     * Keeps the address of the last connected device across restarts.
     */
    public void saveDeviceIdentify(String address) {
        Context context = SensorApplication.getContext();
        if (context != null) {
            context.getSharedPreferences(PREFS, 0).edit().putString("identify", address).apply();
        }
    }

    /**
     * Ends a link whose handshake failed; its closing is reported as state 4.
     */
    public void reportConnectFail(DeviceInfo deviceInfo) {
        String address = deviceInfo.getDeviceAddress();
        BrConnectionService connection;
        synchronized (this) {
            // Only an existing link is marked; its disconnect then reports state 3, which
            // linkCallback turns into 4.
            connection = connections.remove(address);
            if (connection != null) {
                failedHandshakes.add(address);
            }
        }
        if (connection != null) {
            connection.disconnect();
        } else if (dataCallback != null) {
            // With no link, no closing report will follow, so state 4 is sent straight away.
            dataCallback.onDataStatus(deviceInfo, 4);
        }
    }

    /**
     * A frame around the body.
     *
     * @param body [serviceId][commandId][payload]
     * @return 0x5A | length | body | CRC
     */
    public static byte[] buildFrame(byte[] body) {
        // Five extra bytes hold the flag, two length bytes and two CRC bytes; e.g. the 2-byte body
        // 01 07 gives the 7-byte frame 5A 00 02 01 07 followed by the CRC high and low bytes.
        byte[] frame = new byte[body.length + 5];
        frame[0] = 0x5A;
        frame[1] = (byte) (body.length >> 8);
        frame[2] = (byte) body.length;
        System.arraycopy(body, 0, frame, 3, body.length);
        // The CRC covers the first body.length + 3 bytes: the flag, the length and the body.
        int crc = crc16(frame, body.length + 3);
        frame[body.length + 3] = (byte) (crc >> 8);
        frame[body.length + 4] = (byte) crc;
        return frame;
    }

    /**
     * The body of a whole frame, or null if flag, length or CRC do not match.
     *
     * @param frame 0x5A | length | body | CRC
     * @return body
     */
    public static byte[] parseFrame(byte[] frame) {
        // Fewer than five bytes cannot hold the flag, length and CRC.
        if (frame.length < 5 || frame[0] != 0x5A) {
            return null;
        }
        int length = ((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF);
        // The size must match exactly, so a missing or trailing byte rejects the frame; the stored
        // CRC is read high byte first.
        if (frame.length != length + 5
                || crc16(frame, length + 3) != (((frame[length + 3] & 0xFF) << 8) | (frame[length + 4] & 0xFF))) {
            return null;
        }
        byte[] body = new byte[length];
        System.arraycopy(frame, 3, body, 0, length);
        return body;
    }

    private static int crc16(byte[] data, int length) {
        // Each byte is XORed into the high byte, then shifted eight times, XORing 0x1021 whenever
        // the top bit was set; the final mask keeps 16 bits.
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    /**
     * Adds a piece of a frame; returns the body once the frame is whole, else null.
     */
    private synchronized byte[] reassemble(String address, byte[] piece) {
        ByteArrayOutputStream buffer = pendingFrames.get(address);
        if (buffer == null) {
            buffer = new ByteArrayOutputStream();
            pendingFrames.put(address, buffer);
        }
        buffer.write(piece, 0, piece.length);
        byte[] frame = buffer.toByteArray();
        // Waits first for the three header bytes, then for length + 5 bytes; e.g. a header of 5A
        // 00 04 needs 9 bytes in total.
        if (frame.length < 3 || frame.length < (((frame[1] & 0xFF) << 8) | (frame[2] & 0xFF)) + 5) {
            return null;
        }
        // The buffer is reset before parsing, so a bad frame is dropped whole and the next piece
        // starts a new frame.
        buffer.reset();
        byte[] body = parseFrame(frame);
        if (body == null) {
            LogUtils.error(TAG, "bad frame dropped: " + HEXUtils.byteToHex(frame));
        }
        return body;
    }

    private synchronized void onDeviceFound(BluetoothDevice device) {
        if (device == null || scanCallback == null) {
            return;
        }
        // A linear search by address keeps each device once per scan.
        for (BluetoothDevice known : scanResult) {
            if (known.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        scanResult.add(device);
        // A device is reported only while a scan callback is pending; finds after stopScan or
        // after the end of discovery are ignored.
        scanCallback.onDeviceFound(device);
    }

    /**
     * Taking and clearing in one locked step lets each scan end reach its callback at most once.
     */
    private synchronized DeviceCallback takeScanCallback() {
        DeviceCallback callback = scanCallback;
        scanCallback = null;
        return callback;
    }

    /**
     * A copy lets callers iterate without holding the lock.
     */
    private synchronized List<BrConnectionService> connectionList() {
        return new ArrayList<>(connections.values());
    }
}
