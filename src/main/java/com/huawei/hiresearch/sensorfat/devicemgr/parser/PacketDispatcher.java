/*
 * Turns notification chunks from the scale into command payloads and passes each to the callback
 * registered for the packet's command byte. Byte 0 chooses the path. 0xBD packets are taken as
 * they are, 0xBC packets are the two halves of an encrypted message, and other lead bytes use a
 * second two-packet decrypt path. firstPacket, secondPacket and pendingResponse carry state
 * between calls, so halves may arrive in either order. Once a complete message sits in
 * pendingResponse, the tail of dispatch decodes it and calls the callback.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.parser;

import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleConnectManager;
import com.huawei.hiresearch.sensorfat.devicemgr.callback.DataCallback;
import com.huawei.hiresearch.sensorfat.legacy.crypto.OldDataWrapper;
import com.huawei.hiresearch.sensorfat.security.session.SessionManager;
import com.huawei.hiresearch.sensorfat.model.constants.DeviceItemTypes;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 底层逻辑处理
 */
public class PacketDispatcher {
    private static final String TAG = "com.huawei.hiresearch.sensorfat.devicemgr.g.f";

    /**
     * Static, so registrations are shared by every user of the dispatcher; keys are the upper-case
     * hex of a command byte, e.g. "0E".
     */
    private static Map<String, DataCallback> callbacks = new HashMap<>();

    /**
     * Halves of a split encrypted message, held until both are present and then cleared together.
     */
    private byte[] firstPacket;
    private byte[] secondPacket;

    /**
     * Complete message waiting for the tail of dispatch; cleared after every delivery attempt.
     */
    private byte[] pendingResponse;

    private PacketDispatcher() {}

    private static class SingletonHolder {
        private static final PacketDispatcher instance = new PacketDispatcher();
    }

    public static PacketDispatcher getInstance() {
        return PacketDispatcher.SingletonHolder.instance;
    }
    /**
     * 处理设备上报的数据包，必要时解密合并后分发给已注册的回调
     *
     * @param data 上报数据
     */
    public void dispatch(byte[] data) {
        // 消息返回为空
        if (data == null || data.length < 4) {
            // Anything shorter than 4 bytes cannot hold the 3-byte header plus the trailing byte
            // that the payload copy drops.
            LogUtils.error(TAG, "report data null or length lq 4!");
            return;
        }

        int pkgTotalNums = data[0] & 0xff;
        // 总包数量
        if (pkgTotalNums == 0xBC) {
            // 分包发送是使用高四位做包数
            pkgTotalNums = data[2] & 0xF0;
        }
        if (data[0] == (byte) 0xBD && data[2] != 0x0E && data[2] != 0x10) {
            pendingResponse = data;
        } else if (data[0] == (byte) 0xBD && data[2] == 0x10) {
            // A 0x10 packet is only parked; it is delivered when a later call reaches the tail
            // without overwriting pendingResponse first.
            pendingResponse = data;
            LogUtils.info(TAG, "receive first package:" + HexUtils.bytesToHex(data));
            return;
        } else if (data[0] == (byte) 0xBD && data[2] == 0x0E) {
            // In Honor mode a 0x0E packet is delivered at once under key "0E" and never touches
            // pendingResponse. The payload is the decoded bytes from index 3 to length - 2, so 20
            // bytes in gives 16 bytes out.
            if (FatBleConnectManager.getInstance().getConnectMode() == DeviceItemTypes.FAT_SCALE_EBELTER_OLD_HONOR) {
                String cmdType = HexUtils.byteToHex(data[2]);
                DataCallback callback = callbacks.get(cmdType);
                if(callback != null) {
                    LogUtils.info(TAG, "honor receive data orig:" + HexUtils.bytesToHex(data));
                    // 荣耀模式解密
                    byte[] decoded = OldDataWrapper.getInstance().deobfuscateIncoming(data);
                    LogUtils.info(TAG, "honor handle data:" + HexUtils.bytesToHex(data));

                    byte[] payload = new byte[data.length - 4];
                    System.arraycopy(decoded, 3, payload, 0, payload.length);
                    callback.onData(payload);
                }
                return;
            }

            // Outside Honor mode the 0x0E packet is parked like 0x10 instead of being delivered
            // now.
            pendingResponse = data;
            LogUtils.info(TAG, "receive first package:" + HexUtils.bytesToHex(data));
            return;
        } else if (data[0] == (byte) 0xBC) {
            switch (data[2]) {
                case (byte) 0x8E:
                    // A repeated second half is ignored; the first copy is kept until a merge
                    // clears it.
                    if (secondPacket == null) {
                        secondPacket = data;
                    } else {
                        LogUtils.info(TAG, "重复收到第二包数据");
                    }
                    // Without the first half nothing is delivered yet; a later 0x0E packet
                    // triggers the merge, so the pair merges whichever half arrives last.
                    if (firstPacket == null) {
                        LogUtils.info(TAG, "only receive second package,return");
                        return;
                    } else {
                        decryptAndMerge();
                    }
                    break;
                case (byte) 0x0e:
                    LogUtils.info(TAG, "receive first encrypt package:" + HexUtils.bytesToHex(data));
                    if (firstPacket == null) {
                        firstPacket = data;
                    } else {
                        LogUtils.info(TAG, "重复收到第一包数据");
                    }
                    if (secondPacket == null) {
                        LogUtils.info(TAG, "only receive first package,return");
                        return;
                    } else {
                        //合并
                        decryptAndMerge();
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (data[2]) {
                case (byte) 0x90:
                case (byte) 0x8E:
                    LogUtils.info(TAG, "receive second package data:" + HexUtils.bytesToHex(data));
                    // Needs a firstPacket stored by the 0x0E case below; the 16 bytes at offset 3
                    // of each packet are decrypted separately.
                    if (hasBlock(firstPacket) && hasBlock(data)) {
                        byte[] body1 = new byte[16];
                        System.arraycopy(firstPacket, 3, body1, 0, 16);
                        byte[] data1 = OldDataWrapper.getInstance().decryptPayload(body1);
                        byte[] body2 = new byte[16];
                        System.arraycopy(data, 3, body2, 0, 16);
                        byte[] data2 = OldDataWrapper.getInstance().decryptPayload(body2);
                        // One 3-byte header is kept, so two 20-byte packets give 37 bytes; data1
                        // starts at offset 3 and data2 is aligned to the end.
                        byte[] temp = new byte[firstPacket.length + data.length - 3];
                        firstPacket = null;
                        temp[0] = (byte) 0xbd;
                        temp[1] = data[1];
                        temp[2] = 0x0e;
                        System.arraycopy(data1, 0, temp, 3, data1.length);
                        System.arraycopy(data2, 0, temp, temp.length-data2.length, data2.length);
                        LogUtils.info(TAG, "handle two package data:" + HexUtils.bytesToHex(temp));
                        pendingResponse = temp;
                    }
                    break;
                case (byte) 0x0e:
                    // Stores this packet as the first half for a later 0x90 or 0x8E packet; body
                    // covers offset 3 up to, but not including, the last byte.
                    firstPacket = data;
                    byte[] body = new byte[data.length - 4];
                    System.arraycopy(data, 3, body, 0, body.length);
                    OldDataWrapper.getInstance().decryptPayload(body);
                    System.arraycopy(body, 0, firstPacket, 3, body.length);
                    break;
                default:
                    break;
            }
        }

        // Reached by every path that did not return early, including lead byte 0xBC with an
        // unmatched command byte, so any parked message is delivered here.
        if (pendingResponse != null) {
            LogUtils.info(TAG, "start response data:" + HexUtils.bytesToHex(pendingResponse));
            String cmdType = HexUtils.byteToHex(pendingResponse[2]);
            DataCallback callback = callbacks.get(cmdType);
            LogUtils.info(TAG, "start dispatcher data, with callback key " + cmdType);
            LogUtils.info(TAG, "start dispatcher data, with callback is null ==  " + (callback == null));
            if (callback != null) {
                // 解密
                byte[] decoded = OldDataWrapper.getInstance().deobfuscateIncoming(pendingResponse);

                byte[] payload = new byte[pendingResponse.length - 4];
                System.arraycopy(decoded, 3, payload, 0, payload.length);
                LogUtils.info(TAG, "start response data : " + HexUtils.bytesToHex(payload));
                callback.onData(payload);
            }
            // Cleared even when no callback is registered, so an unhandled message is dropped
            // rather than retried.
            pendingResponse = null;
        }
    }


    /**
     * Called only once both halves are stored. Every outcome clears both slots, so a failed pair
     * never blocks the next one. On success the result is 0xBD, byte 1 of secondPacket, 0x0E, then
     * both decrypted blocks: 35 bytes when each block decrypts to 16.
     */
    private void decryptAndMerge() {
        // 处理合并
        SessionManager.getInstance().onPacketsReceived();

        byte[] body1 = new byte[16];
        byte[] body2 = new byte[16];
        LogUtils.info(TAG, "receive first package data:" + HexUtils.bytesToHex(firstPacket));
        LogUtils.info(TAG, "receive second package data:" + HexUtils.bytesToHex(secondPacket));
        if (!hasBlock(firstPacket) || !hasBlock(secondPacket)) {
            LogUtils.info(TAG, "package data length error!");
            firstPacket = null;
            secondPacket = null;
            return;
        }
        System.arraycopy(firstPacket, 3, body1, 0, 16);
        System.arraycopy(secondPacket, 3, body2, 0, 16);
        byte[] decryptedData1 = OldDataWrapper.getInstance().decryptPayload(body1);
        byte[] decryptedData2 = OldDataWrapper.getInstance().decryptPayload(body2);
        if (decryptedData1 == null || decryptedData2 == null) {
            LogUtils.info(TAG, "decrypt data error 1!");
            firstPacket = null;
            secondPacket = null;
            return;
        }
        // 重新合并
        byte[] newData = new byte[decryptedData1.length + 3 + decryptedData2.length];
        newData[0] = (byte) 0xbd;
        newData[1] = secondPacket[1];
        newData[2] = 0x0e;
        System.arraycopy(decryptedData1, 0, newData, 3, decryptedData1.length);
        System.arraycopy(decryptedData2, 0, newData, 3 + decryptedData1.length, decryptedData2.length);
        firstPacket = null;
        secondPacket = null;
        pendingResponse = newData;

        LogUtils.info(TAG, "decrypt data 1:" + HexUtils.bytesToHex(decryptedData1));
        LogUtils.info(TAG, "decrypt data 2:" + HexUtils.bytesToHex(decryptedData2));
        LogUtils.info(TAG, "decrypt new data:" + HexUtils.bytesToHex(newData));
    }

    /**
     * True when the packet holds the 3-byte header plus one full 16-byte block, that is, at least
     * 19 bytes.
     */
    private static boolean hasBlock(byte[] packet) {
        return packet != null && packet.length >= 3 + 16;
    }

    /**
     * Null keys or callbacks are ignored; a second registration under the same key replaces the
     * first.
     */
    public void registerCallback(String commandType, DataCallback callback) {
        if (callback != null && commandType != null) {
            callbacks.put(commandType, callback);
        }
    }

}
