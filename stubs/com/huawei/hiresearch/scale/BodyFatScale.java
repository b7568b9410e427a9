package com.huawei.hiresearch.scale;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the BLE body-fat scale this machine lacks: a scale of the old protocol (connect
 * modes 104 and 106), service 0000faa0 with the write characteristic faa1 and the notify
 * characteristic faa2. It advertises its name to an LE scan, keeps every frame the SDK writes
 * and answers on faa2 (once its notifications are enabled) from the request and from what the
 * run gives it: its version and clock, and the weight and impedance of whoever steps on it.
 * Frames both ways carry their payload XORed with the scale's MAC address; a user profile that
 * comes AES-encrypted (header DC, key: the bonded user's id XOR the MAC) is answered with the
 * measurement in two AES blocks (BC 0E, BC 8E), as the SDK's AES/CTR/PKCS7Padding cipher does it.
 */
public class BodyFatScale {
    /** Service, write, notify and client configuration ids. */
    public static final UUID SERVICE = uuid("faa0");
    public static final UUID WRITE = uuid("faa1");
    public static final UUID NOTIFY = uuid("faa2");
    public static final UUID CCCD = uuid("2902");

    private final String name;
    private final String address;
    private final byte[] key = new byte[6];
    private final int version;
    private final Calendar clock;
    private final BluetoothGattService service;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> bonded = new HashSet<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback sdk;
    private boolean notifying;
    private byte[] profile;
    private boolean encrypted;
    private byte[] uid = new byte[7];
    private float weight;
    private int impedance;

    /**
     * @param name     advertised name
     * @param address  MAC address
     * @param version  firmware version as major, minor, patch
     * @param clock    the scale's clock until the SDK sets it
     */
    public BodyFatScale(String name, String address, int[] version, Calendar clock) {
        this.name = name;
        this.address = address;
        String[] parts = address.split(":");
        for (int i = 0; i < 6; i++) {
            key[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        this.version = (version[0] << 16) | (version[1] << 8) | version[2];
        this.clock = (Calendar) clock.clone();
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public BluetoothGattService getService() {
        return service;
    }

    /** Frames received so far, each as "cmd:payload" in hex, payload decoded. */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The scale's clock as last set. */
    public Calendar getClock() {
        return (Calendar) clock.clone();
    }

    /** Sends one advertisement (flags and complete local name) to a running LE scan. */
    public void advertise(BluetoothAdapter adapter, BluetoothAdapter.LeScanCallback scan) {
        byte[] nameBytes = name.getBytes();
        byte[] record = new byte[5 + nameBytes.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (1 + nameBytes.length);
        record[4] = 0x09;
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        scan.onLeScan(adapter.getRemoteDevice(address), -60, record);
    }

    /** The link is up: answers go to this client callback. */
    public synchronized void connected(BluetoothGatt linkGatt, BluetoothGattCallback client) {
        gatt = linkGatt;
        sdk = client;
    }

    /** The link is down: notifications stop and a running measurement ends. */
    public synchronized void disconnected() {
        notifying = false;
        profile = null;
    }

    /** A client configuration write: notifications on faa2 go out while it holds 01 00. */
    public synchronized void onDescriptorWrite(BluetoothGattDescriptor descriptor) {
        if (NOTIFY.equals(descriptor.getCharacteristic().getUuid())) {
            notifying = Arrays.equals(descriptor.getValue(),
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }
    }

    /** A write to faa1: {@code [DB][len][cmd][payload ^ mac]}; answers what it asks. */
    public synchronized void onWrite(BluetoothGattCharacteristic characteristic) {
        byte[] frame = characteristic.getValue();
        if (!WRITE.equals(characteristic.getUuid()) || frame.length < 3) {
            return;
        }
        encrypted = (frame[0] & 0xff) == 0xDC;
        byte[] payload = Arrays.copyOfRange(frame, 3, frame.length);
        payload = xor(encrypted ? aes(Cipher.DECRYPT_MODE, payload) : payload);
        int cmd = frame[2] & 0xff;
        received.add(String.format("%02X:%s", cmd, hex(payload)));
        switch (cmd) {
            case 0x0C:
                // version: two spare bytes, [major<<4 | minor][patch] and four spare bytes
                answer(0x0C, new byte[] {0, 0, (byte) ((version >> 12) & 0x70 | (version >> 8) & 0x0F),
                        (byte) version, 0, 0, 0, 0});
                break;
            case 0x08:
                clock.set(((payload[0] & 0xff) << 8) | (payload[1] & 0xff), payload[2] - 1,
                        payload[3], payload[4], payload[5], payload[6]);
                answer(0x08, Arrays.copyOf(time(), 8));
                break;
            case 0x24:
                uid = payload;
                answer(0x26, new byte[] {(byte) (bonded.contains(hex(payload)) ? 1 : 0)});
                break;
            case 0x25:
                uid = payload;
                bonded.add(hex(payload));
                answer(0x27, new byte[] {0});
                break;
            case 0x09:
                profile = payload;
                report();
                break;
            case 0x26:
                profile = null;
                break;
            default:
                break;
        }
    }

    /** The scale tells the SDK it is disconnecting (command 01). */
    public synchronized void sayDisconnecting() {
        answer(0x01, new byte[] {0});
    }

    /** Someone steps on the scale; the result goes out once a user profile has come. */
    public synchronized void stepOn(float kilograms, int ohms) {
        weight = kilograms;
        impedance = ohms;
        report();
    }

    private void report() {
        if (profile == null || weight <= 0) {
            return;
        }
        // profile: uid[7], (gender ^ 1) << 7 | age, height LE16 (cm)
        int gender = ((profile[7] & 0xff) >> 7) ^ 1;
        int height = (profile[8] & 0xff) | ((profile[9] & 0xff) << 8);
        // fat-free mass from height squared over impedance, weight and sex
        float fatFree = 0.518f * height * height / impedance + 0.231f * weight + 4.229f * gender - 4.104f;
        int fat = Math.max(0, Math.round((weight - fatFree) / weight * 1000));
        int tenths = Math.round(weight * 10);
        byte[] time = time();
        byte[] body = new byte[16];
        body[1] = (byte) tenths;
        body[2] = (byte) (tenths >> 8);
        body[3] = (byte) fat;
        body[4] = (byte) (fat >> 8);
        System.arraycopy(time, 0, body, 5, 7);
        body[13] = (byte) impedance;
        body[14] = (byte) (impedance >> 8);
        profile = null;
        weight = 0;
        if (!encrypted) {
            answer(0x0E, body);
            return;
        }
        byte[] plain = xor(Arrays.copyOf(body, 17));
        notify(join(new byte[] {(byte) 0xBC, 17, 0x0E}, aes(Cipher.ENCRYPT_MODE, Arrays.copyOf(plain, 15))));
        notify(join(new byte[] {(byte) 0xBC, 17, (byte) 0x8E},
                aes(Cipher.ENCRYPT_MODE, Arrays.copyOfRange(plain, 15, 17))));
    }

    /** year BE16, month, day, hour, minute, second */
    private byte[] time() {
        int year = clock.get(Calendar.YEAR);
        return new byte[] {(byte) (year >> 8), (byte) year, (byte) (clock.get(Calendar.MONTH) + 1),
                (byte) clock.get(Calendar.DAY_OF_MONTH), (byte) clock.get(Calendar.HOUR_OF_DAY),
                (byte) clock.get(Calendar.MINUTE), (byte) clock.get(Calendar.SECOND)};
    }

    /** Notifies {@code [BD][len][cmd][payload ^ mac][sum]} on faa2. */
    private void answer(int cmd, byte[] payload) {
        byte[] frame = new byte[4 + payload.length];
        frame[0] = (byte) 0xBD;
        frame[1] = (byte) (1 + payload.length);
        frame[2] = (byte) cmd;
        System.arraycopy(xor(payload), 0, frame, 3, payload.length);
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) sum;
        notify(frame);
    }

    private void notify(byte[] frame) {
        if (!notifying || sdk == null) {
            return;
        }
        BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
        notify.setValue(frame);
        sdk.onCharacteristicChanged(gatt, notify);
    }

    /** AES/CTR/PKCS7Padding, zero IV, key = user id XOR MAC in bytes 0-6, zeros after. */
    private byte[] aes(int mode, byte[] data) {
        byte[] aesKey = new byte[16];
        for (int i = 0; i < 7; i++) {
            aesKey[i] = (byte) (uid[i] ^ key[i % 6]);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/PKCS7Padding");
            cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(new byte[16]));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] join(byte[] head, byte[] tail) {
        byte[] out = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, out, head.length, tail.length);
        return out;
    }

    private byte[] xor(byte[] data) {
        byte[] out = data.clone();
        for (int i = 0; i < out.length; i++) {
            out[i] ^= key[i % 6];
        }
        return out;
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}
