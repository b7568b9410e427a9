package com.huawei.hiresearch.sensorfat.legacy.crypto;

import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleConnectManager;
import com.huawei.hiresearch.sensorfat.devicemgr.parser.HexUtils;
import com.huawei.hiresearch.sensorfat.model.constants.DeviceItemTypes;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

/**
 * 老的体脂秤数据包装类
 * @description 老的体脂秤数据包装类
 */
public class OldDataWrapper {
    private static byte[] xorKey = new byte[6];
    /**
     * Scratch copy of the seven bytes given to setKeyParam, XORed with xorKey before it becomes
     * the AES key.
     */
    private static byte[] keyParam = new byte[7];
    private static OldDataWrapper instance;

    private OldDataWrapper() {

    }

    /**
     * Double-checked creation: the second null check inside the lock stops two threads that both
     * passed the first check from each building an instance.
     */
    public static OldDataWrapper getInstance() {
        if (instance == null) {
            synchronized (OldDataWrapper.class) {
                if (instance == null) {
                    instance = new OldDataWrapper();
                }
            }
        }
        return instance;
    }

    public byte[] encryptOutgoing(byte[] outputData) {
        // Loads the key only while it is unset and a device is connected; once set, this check
        // never reloads it, so only a direct setKeyFromAddress call replaces it.
        if (!isKeySet() && FatBleConnectManager.getInstance().getBluetoothDevice() != null) {
            setKeyFromAddress(FatBleConnectManager.getInstance().getBluetoothDevice().getAddress());
        }

        // Only frames whose first byte is 0xDB are transformed; any other frame comes back as the
        // same array, not a copy.
        if ((outputData[0] & 0xff) != 0xdb) {
            return outputData;
        }
        // Works on a clone so the caller's array stays unchanged, which lets the log below print
        // both versions.
        byte[] sendData = outputData.clone();

        int j = 0;
        // Example: in a 5-byte frame, bytes 3 and 4 are XORed with xorKey[0] and xorKey[1]; from
        // the seventh payload byte on, the key repeats.
        for (int i = 3; i < sendData.length; i++) {
            sendData[i] ^= xorKey[j % 6];
            j++;
        }
        // 连接模式为 104 且命令为 0x09 时，对数据再做加密
        if (FatBleConnectManager.getInstance().getConnectMode() == DeviceItemTypes.FAT_SCALE_EBELTER_OLD &&
                sendData[2] == 0x09) {
            LogUtils.info("OldDataWrapper", "old scale encrypt info");
            // Only the already XORed bytes after the header go through AES; the header is copied
            // back in front, and the new frame is sized from the AES output.
            byte[] realData = new byte[sendData.length - 3];
            System.arraycopy(sendData, 3, realData, 0, realData.length);
            byte[] encryptedData = null;
            try {
                encryptedData = AesUtil.encrypt(realData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If AES threw, encryptedData is still null and the XOR-only frame, still starting
            // with 0xDB, is returned.
            if (encryptedData != null) {
                byte[] afterSendData = new byte[encryptedData.length + 3];
                System.arraycopy(sendData, 0, afterSendData, 0, 3);
                System.arraycopy(encryptedData, 0, afterSendData, 3, encryptedData.length);
                // Marks the frame as AES-wrapped by changing its first byte from 0xDB to 0xDC.
                afterSendData[0] = (byte) 0xDC;
                sendData = afterSendData;
            }
        }
        // Skips logging for one specific frame, compared by its hex text.
        if (!"DB0120".equalsIgnoreCase(HexUtils.bytesToHex(outputData))) {
            LogUtils.info("OldDataWrapper", "origin data:" + HexUtils.bytesToHex(outputData));
            LogUtils.info("OldDataWrapper", "send data 2:" + HexUtils.bytesToHex(sendData));
        }
        return sendData;
    }

    /**
     * Runs AES on the whole payload with the key last given to setKeyParam; on any exception it
     * logs and returns the input array itself, unchanged.
     */
    public byte[] decryptPayload(byte[] payload) {
        byte[] decryptedData = null;
        try {
            decryptedData = AesUtil.decrypt(payload);
        } catch (Exception exception) {
            LogUtils.error("OldDataWrapper", "old scale decrypt failed." + exception.getMessage());
            decryptedData = payload;
        }
        return decryptedData;
    }

    public byte[] deobfuscateIncoming(byte[] inputData) {
        // Null or empty input comes back as is, before any key lookup.
        if (inputData == null || inputData.length <= 0) {
            return inputData;
        }
        if (!isKeySet() && FatBleConnectManager.getInstance().getBluetoothDevice() != null) {
            setKeyFromAddress(FatBleConnectManager.getInstance().getBluetoothDevice().getAddress());
        }
        byte[] decodedMessage = inputData.clone();
        // Only frames starting with 0xBD are XORed, from index 3 as in encryptOutgoing; any other
        // frame comes back as an unchanged clone.
        if ((inputData[0] & 0xff) == 0xbd) {
            int j = 0;
            for (int i = 3; i < decodedMessage.length; i++) {
                decodedMessage[i] ^= xorKey[j % xorKey.length];
                j++;
            }
        }
        return decodedMessage;
    }

    /**
     * Reports whether any xorKey byte is non-zero; the loop reads all six bytes without stopping
     * early.
     */
    private boolean isKeySet() {
        boolean hasValidKey = false;
        for (int i = 0; i < xorKey.length; i++) {
            hasValidKey = hasValidKey || xorKey[i] != 0;
        }
        return hasValidKey;
    }

    /**
     * Splits the address on colons and keeps the first parsed byte of each part, e.g. part "1F"
     * gives 0x1F; input that does not split into exactly six parts leaves the current key as it
     * was.
     */
    public void setKeyFromAddress(String address) {
        if (address == null) return;
        String[] bytes = address.trim().split(":");
        if (bytes.length != 6) return;
        for (int i = 0; i < xorKey.length; i++) {
            xorKey[i] = HexUtils.hexToBytes(bytes[i])[0];
        }
    }

    /**
     * Needs at least seven bytes and copies only the first seven; each is XORed with xorKey (index
     * 6 reuses xorKey[0]), so the XOR key has to be loaded before this call.
     */
    public void setKeyParam(byte[] param) {
        if (param == null || param.length < keyParam.length) {
            LogUtils.info("OldDataWrapper", "set key param error");
            return;
        }
        LogUtils.info("OldDataWrapper", "set key param with setKey");
        System.arraycopy(param, 0, keyParam, 0, keyParam.length);
        for (int j = 0; j < keyParam.length; j++) {
            keyParam[j] ^= xorKey[j % 6];
        }
        AesUtil.setKey(keyParam);
    }
}
