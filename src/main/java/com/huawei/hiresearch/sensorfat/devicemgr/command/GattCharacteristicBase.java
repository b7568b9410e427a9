/*
 * Base for one GATT characteristic command, used both for sending data and for receiving it. On
 * the outgoing side, getPayload turns hexData into bytes and encrypts them when asked.
 * getWriteCharacteristic looks up the characteristic on the current connection and caches it until
 * GattHelper returns a different BluetoothGatt. On the incoming side, onDataReceived rebuilds a
 * message from numbered packets, decrypts it if reportEncrypted is set and hands it to the
 * listeners. enableNotification writes the standard client configuration descriptor. A static
 * registry shared by all subclasses maps characteristic keys to instances, and
 * disableAllNotifications walks it.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.command;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.text.TextUtils;

import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleAuth;
import com.huawei.hiresearch.sensorfat.devicemgr.ble.GattHelper;
import com.huawei.hiresearch.sensorfat.devicemgr.callback.DataCallback;
import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleConnectManager;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.HexUtils;
import com.huawei.hiresearch.sensorfat.devicemgr.scale.BleScaleDeviceService;
import com.huawei.hiresearch.sensorfat.model.constants.DeviceItemTypes;
import com.huawei.hiresearch.sensorprosdk.encrypt.EncryptUtil;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Ble client命令基类.
 *
 */
public abstract class GattCharacteristicBase {

    /**
     * 底层回调方法.
     */
    protected List<DataCallback> listeners = null;
    /**
     * 16进制数据字串.
     */
    protected String hexData;
    /**
     * Shared by every subclass instance; registerInstance under an existing key replaces the
     * earlier entry.
     */
    private static Map<String, GattCharacteristicBase> instances = new HashMap<String, GattCharacteristicBase>();
    private BluetoothGatt gatt = null;
    /**
     * Guards the refresh of gatt and writePoint, and the setting up of notifications.
     */
    private final Object lock = new Object();

    /**
     * Gatt通信Service.
     */
    private GattServiceBase service;

    /**
     * GATT service下characteristic的ID.
     */
    private String characteristicId;

    /**
     * notify 是否开启.
     */
    private boolean notifyEnabled = false;

    /**
     * list 是否保持.
     */
    private boolean keepListeners = false;

    /**
     * 是否加密.
     */
    private boolean encrypted = false;

    /**
     * 上报数据是否需要解密.
     */
    private boolean reportEncrypted = false;

    /**
     * 获取实例缓存及日志使用的特征键.
     */
    public abstract String getCharacteristicKey();

    private String serviceCharacteristicId;

    private String commandType;

    /**
     * Reassembly state for the message being received: packets accepted in order, summed payload
     * bytes, last packet index, next expected index, and packets set aside because they came
     * early.
     */
    private List<byte[]> mData = new ArrayList<>();
    private int mTotalLength = 0;
    private int mTotalCount = 0;
    private int mIndex = 0;
    private List<byte[]> outOfOrderData = new ArrayList<>();

    /**
     * 是否开启notification.
     */
    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public String getServiceCharacteristicId() {
        return serviceCharacteristicId;
    }

    public void setServiceCharacteristicId(String serviceCharacteristicId) {
        this.serviceCharacteristicId = serviceCharacteristicId;
    }

    /**
     * 获取16进制数据字串.
     */
    public String getHexData() {
        return hexData;
    }

    /**
     * 设置16进制数据字串.
     *
     */
    public void setHexData(String hexData) {
        this.hexData = hexData;
    }

    /**
     * 获取命令类型.
     */
    public String getCommandType() {
        return commandType;
    }

    /**
     * 设置命令类型.
     *
     */
    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }

    /**
     * 是否加密.
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * 设置加密.
     */
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * 设置上报数据是否需解密.
     */
    public void setReportEncrypted(boolean reportEncrypted) {
        this.reportEncrypted = reportEncrypted;
    }

    /**
     * 设置list是否保持,true:保持，false:不保持.
     *
     */
    public void setKeepListeners(boolean keepListeners) {
        this.keepListeners = keepListeners;
    }

    /**
     * 获取service的id.
     */
    public String getGattServiceId() {
        // Returns an empty string, not null, when the command was built without a service.
        if (service != null) {
            return service.getServiceId();
        }
        return "";
    }

    /**
     * 无参构造函数.
     */
    public GattCharacteristicBase() {
    }

    /**
     * 带参构造函数.
     *
     */
    public GattCharacteristicBase(GattServiceBase service, String characteristicId) {
        this.service = service;
        this.characteristicId = characteristicId;
    }

    /**
     * 获取Payload.
     */
    public byte[] getPayload() {
        byte[] payload;
        // Encryption applies only when there is hex data; an empty or null hexData gives a
        // zero-length payload that is never encrypted.
        if (isEncrypted() && !TextUtils.isEmpty(hexData)) {
            payload = HexUtils.hexToBytes(hexData);
            payload = FatBleAuth.encryptData(payload);
        } else {
            if (!TextUtils.isEmpty(hexData)) {
                payload = HexUtils.hexToBytes(hexData);
            } else {
                payload = new byte[0];
            }
        }
        return payload;
    }

    private BluetoothGattCharacteristic writePoint;

    /**
     * 获取发送数据的characteristic对象.
     */
    public BluetoothGattCharacteristic getWriteCharacteristic() {
        // Any missing piece clears the cached characteristic and returns null, so the next call
        // resolves it again from scratch.
        if (service == null || characteristicId == null || GattHelper.getGatt() == null) {
            if (service == null) {
                LogUtils.info("GattCharacteristicBase", "[Scale]: mGattServiceBase is null.");
            }
            if (characteristicId == null) {
                LogUtils.info("GattCharacteristicBase", "[Scale]: mCharacteristicId is null.");
            }
            if (GattHelper.getGatt() == null) {
                LogUtils.info("GattCharacteristicBase",
                        "[Scale]: FatBluetoothGattManager.getBleGatt() is null.");
            }
            LogUtils.info("GattCharacteristicBase", "[Scale]: getWritePoint() is null.");
            writePoint = null;
            return writePoint;
        }
        // A BluetoothGatt object that differs from the cached one means a new connection, and a
        // characteristic from the old connection cannot be reused. gatt is only read when
        // writePoint is set, because both are assigned together.
        if (writePoint == null || !gatt.equals(GattHelper.getGatt())) {
            synchronized (lock) {
                LogUtils.info("GattCharacteristicBase", "[Scale]: mWritePoint is null, refresh!.");
                gatt = GattHelper.getGatt();
                writePoint = GattHelper.getCharacteristic(service.getGattService(), characteristicId);
            }
        }
        return writePoint;
    }

    /**
     * 添加底层数据监听.
     *
     */
    public void addListener(DataCallback listener) {
        // The first call creates the list; the contains check then keeps the same listener from
        // being added twice.
        if (listeners == null) {
            listeners = new ArrayList<>();
            listeners.add(listener);
        }

        if (listener != null && !listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * 接收分包数据，收齐后上报.
     */
    public void onDataReceived(byte[] data) {
        // With no listeners, incoming packets are dropped without buffering.
        if (listeners != null && listeners.size() > 0) {
            // Five bytes is the smallest packet: three header bytes plus two trailing bytes with
            // no payload.
            if (data == null || data.length < 5) {
                LogUtils.error("GattCharacteristicBase",
                        "[Scale]: invalid package length, return!");
                return;
            }
            // 第3字节高4位为总包序号，低4位为当前包序号
            int totalCount = (data[2] >> 4) & 0x0f;
            // Example: a third byte of 0x21 gives totalCount 2 and index 1, so the message is
            // packets 0, 1 and 2 and totalCount is the index of its last packet.
            int index = (data[2] & 0x0f);
            if (index > totalCount) {
                LogUtils.error("GattCharacteristicBase",
                        "[Scale]: invalid package index, return!");
                return;
            }
            // A first packet while another message is half received starts over: the rest of
            // that one was lost.
            if (index == 0 && mIndex != 0) {
                mTotalLength = 0;
                mIndex = 0;
                mData.clear();
                outOfOrderData.clear();
            }
            // Taken from every packet, so the latest packet decides when the message is complete.
            mTotalCount = totalCount;
            // A packet out of sequence is set aside until the packets before it have come. The
            // buffer holds at most mTotalCount + 1 entries.
            if (index != mIndex) {
                if (outOfOrderData.size() <= mTotalCount) {
                    outOfOrderData.add(data);
                }
                return;
            }
            // An in-order packet advances the expected index and adds length minus 5 payload
            // bytes.
            mIndex += 1;
            mData.add(data);
            mTotalLength += (data.length - 5);
            // After each in-order packet, a set-aside packet with the next index is processed by
            // recursion. Returning at once ends iteration over the list just modified. Example
            // with total 2 and arrival order 0, 2, 1: packet 2 waits, packet 1 fills the gap, and
            // the recursion on packet 2 reports the message.
            for (byte[] setAside : outOfOrderData) {
                if ((setAside[2] & 0x0f) == mIndex) {
                    outOfOrderData.remove(setAside);
                    onDataReceived(setAside);
                    return;
                }
            }
            // Nothing is reported until the packet whose index equals the last index is taken in
            // order.
            if (mTotalCount != index) {
                return;
            }
            LogUtils.info("GattCharacteristicBase",
                    "[Scale]: start report data to portal!");

            for (DataCallback listener : listeners) {
                // assemblePackets runs once for each listener, so an encrypted message is
                // decrypted separately for every listener.
                listener.onData(assemblePackets(mData, outOfOrderData));
            }

            // Cleared after reporting so the next packet 0 starts a fresh message.
            mTotalLength = 0;
            mTotalCount = 0;
            mIndex = 0;
            mData.clear();
            outOfOrderData.clear();

            // Listeners are one-shot by default and are removed after the first complete message.
            if (!keepListeners) {
                this.listeners.clear();
            }
        }
    }

    private byte[] assemblePackets(List<byte[]> data, List<byte[]> outOfOrder) {
        // Too few packets gives an empty array instead of a partial message.
        if (data.size() < mTotalCount) {
            LogUtils.error("GattCharacteristicBase",
                    "[Scale]: lost package,return!");
            return new byte[0];
        }
        // Each packet gives up its three header bytes and two trailing bytes. Example: packets of
        // 20 and 12 bytes give 15 + 7 = 22 payload bytes.
        byte[] receiverBytes = new byte[mTotalLength];
        int index = 0;
        for (byte[] item : data) {
            System.arraycopy(item, 3, receiverBytes, index, item.length - 5);
            index = index + item.length - 5;
        }
        // Messages of 16 bytes or fewer are returned without decryption, even when reportEncrypted
        // is set. Longer ones are decrypted with the current FatBleAuth.sessionKey.
        if (reportEncrypted && mTotalLength > 16) {
            // 前16字节为iv，其后为密文
            byte[] iv = new byte[16];
            byte[] content = new byte[mTotalLength - 16];
            System.arraycopy(receiverBytes, 0, iv, 0, 16);
            System.arraycopy(receiverBytes, 16, content, 0, mTotalLength - 16);
            return EncryptUtil.decrypt(2, content, FatBleAuth.sessionKey, iv);
        }
        return receiverBytes;
    }

    /**
     * 根据characteristic返回其uuid.
     */
    public String getCharacteristicId() {
        return characteristicId;
    }

    /**
     * 注册一个接口到实例中，按指令分.
     */
    public void registerInstance(GattCharacteristicBase instance) {
        if (instance != null) {
            // Instances are indexed both here under their key and in BleScaleDeviceService under
            // their characteristic id.
            instances.put(instance.getCharacteristicKey(), instance);
            // The instance is also registered with BleScaleDeviceService under its characteristic
            // UUID string as written (lowercase).
            BleScaleDeviceService.registerService(instance.getCharacteristicId(), instance);
        }
    }

    /**
     * 从实例缓存中查找 从实例中找出来的实际也是指令或者服务.
     */
    public static GattCharacteristicBase findInstance(String key) {
        // Returns null when no instance was registered under the key.
        return instances.get(key);
    }

    /**
     * 使能characteristic的notify.
     */
    public void enableNotification() {
        // Once enabled on a connection in state 2 nothing is written again. The log is skipped for
        // key "2007" and for commands whose type is null or "20".
        if (notifyEnabled && FatBleConnectManager.getInstance().getConnectState() == 2) {
            if (!getCharacteristicKey().equalsIgnoreCase("2007")) {
                String commandType = getCommandType();
                if (commandType != null && !commandType.equalsIgnoreCase("20")) {
                    LogUtils.info("GattCharacteristicBase",
                            "[Scale]: setCharacteristicMessage(): has set notify and device is connected, return! current service characteristic id =" + getCharacteristicKey());
                }
            }
            return;
        }
        // gatt is only assigned in getWriteCharacteristic, so the characteristic is looked up
        // first; a listen-only one (never written) is found here too.
        if (getWriteCharacteristic() == null) {
            LogUtils.error("GattCharacteristicBase",
                    "mBluetoothGatt is null, cannot setCharacteristicMessage()!");
            return;
        }
        // The flag is set before the descriptor write; writeDescriptorWithRetry clears it again
        // only if every attempt fails.
        synchronized (lock) {
            notifyEnabled = true;
            setupNotification();
        }
    }

    private void setupNotification() {
        // Resolved again here, so the characteristic and gatt fields match at the time of the
        // descriptor write.
        BluetoothGattCharacteristic notifyPoint = getWriteCharacteristic();
        if (notifyPoint == null) {
            LogUtils.error("GattCharacteristicBase",
                    "[Scale]: mNotifyPoint is null.");
            return;
        }
        // 0x30 combines PROPERTY_NOTIFY (0x10) and PROPERTY_INDICATE (0x20). A characteristic with
        // neither gets no descriptor write, and notifyEnabled stays as enableNotification set it.
        if ((writePoint.getProperties() & 0x30) > 0) {
            gatt.setCharacteristicNotification(notifyPoint, true);

            BluetoothGattDescriptor descriptor = writePoint
                    .getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (descriptor != null) {
                LogUtils.info("GattCharacteristicBase",
                        "[Scale]: Start to set Notification.");
                setDescriptorValue(descriptor);
                writeDescriptorWithRetry(notifyPoint, descriptor);
            } else {
                LogUtils.error("GattCharacteristicBase",
                        "[Scale]: descriptor is null,with service characteristic id = " + getCharacteristicKey());
            }
        }
    }

    private void setDescriptorValue(BluetoothGattDescriptor descriptor) {
        // Only the two old EBELTER connect modes get the notification value; every other mode
        // starts with indications.
        int connectMode = FatBleConnectManager.getInstance().getConnectMode();
        if (connectMode == DeviceItemTypes.FAT_SCALE_EBELTER_OLD
                || connectMode == DeviceItemTypes.FAT_SCALE_EBELTER_OLD_HONOR) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        }
    }

    private void writeDescriptorWithRetry(BluetoothGattCharacteristic notifyPoint,
            BluetoothGattDescriptor descriptor) {
        // Up to three writes: the chosen value, the same value again after a pause, then the
        // notification value as a fallback.
        boolean descriptorWritten = gatt.writeDescriptor(descriptor);
        if (!descriptorWritten) {
            LogUtils.error("GattCharacteristicBase",
                    "[Scale]: try again : for INDICATION writeDescriptorResult = " + descriptorWritten);
            try {
                // This blocks the calling thread for a second. An interrupt is only logged, and
                // the retry still runs.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                LogUtils.error("GattCharacteristicBase",
                        "[Scale]: first INDICATION writeDescriptorResult error " + e.getMessage());
            }
            gatt.setCharacteristicNotification(notifyPoint, true);
            descriptorWritten = gatt.writeDescriptor(descriptor);
        }
        if (!descriptorWritten) {
            // Cleared before the fallback write so that a final failure leaves notifications
            // marked as off, letting a later enableNotification try again.
            notifyEnabled = false;
            LogUtils.error("GattCharacteristicBase",
                    "[Scale]: NOTIFICATION writeDescriptorResult = " + descriptorWritten);
            gatt.setCharacteristicNotification(notifyPoint, true);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            descriptorWritten = gatt.writeDescriptor(descriptor);
            if (!descriptorWritten) {
                notifyEnabled = false;
                LogUtils.error("GattCharacteristicBase",
                        "[Scale]: NOTIFICATION writeDescriptorResult 2 = "
                                + descriptorWritten);
                return;
            }
            notifyEnabled = true;
        }
        // The log line itself calls setCharacteristicNotification again, so that call runs on
        // every path that reaches here.
        LogUtils.info("GattCharacteristicBase",
                "[Scale]:set notification " + gatt.setCharacteristicNotification(notifyPoint, true)
                        + ", service characteristic id = " + getCharacteristicKey());
    }

    /**
     * 关闭所有通知.
     */
    public static void disableAllNotifications() {
        // Only the flags are cleared and no descriptor is written, so the next enableNotification
        // on each instance does the full setup again.
        Iterator<String> keys = instances.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            GattCharacteristicBase characteristic = instances.get(key);
            if (characteristic != null) {
                characteristic.setNotifyEnabled(false);
            }
        }
    }
}
