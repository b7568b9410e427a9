/*
 * Turns a command's payload into the byte frames written to the scale. In the two old scale modes,
 * the whole payload becomes one encrypted frame from buildEncryptedFrame. In every other mode it
 * is cut into 15-byte chunks, each wrapped by buildFrame with a header and checksum. A null
 * payload is treated as empty, so an empty command still yields one frame.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.parser;

import android.text.TextUtils;

import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleConnectManager;
import com.huawei.hiresearch.sensorfat.devicemgr.command.GattCharacteristicBase;
import com.huawei.hiresearch.sensorfat.legacy.crypto.OldDataWrapper;
import com.huawei.hiresearch.sensorfat.model.constants.DeviceItemTypes;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 主要处理普通分包
 */
public class PacketFramer {

    /**
     * 将 GattCharacteristicBase 的载荷构建为一个或多个完整的 BLE 分包。
     *
     * <ul>
     *   <li>载荷 ≤ 15 字节：单包，帧序号=0，帧总数=0</li>
     *   <li>载荷 > 15 字节：按 15 字节切割，每包帧头=[serviceId, 长度, (总包数-1)&lt;&lt;4|帧序号]</li>
     *   <li>连接模式为 104 或 106：整包加密发送，不分包</li>
     * </ul>
     *
     * @param command GATT 特征基类，提供载荷、服务 ID、命令类型
     * @return 编码后的完整数据包列表
     */
    public static List<byte[]> buildFrames(GattCharacteristicBase command) {
        byte[] body = command.getPayload();
        List<byte[]> packets = new ArrayList<>();
        int length;

        if (body != null) {
            length = body.length;
        } else {
            body = new byte[0];
            length = 0;
        }

        int mode = FatBleConnectManager.getInstance().getConnectMode();

        if (mode == DeviceItemTypes.FAT_SCALE_EBELTER_OLD
                || mode == DeviceItemTypes.FAT_SCALE_EBELTER_OLD_HONOR) {
            byte[] packet =
                    buildEncryptedFrame(
                            body, command.getServiceCharacteristicId(), command.getCommandType());
            packets.add(packet);
            return packets;
        }

        // 其他模式
        // 以15字节为单位，组成数据包，数据包组成队列
        if (length <= 15) {
            // A payload of up to 15 bytes, including an empty one, is sent as one frame with
            // sequence byte 0.
            packets.add(
                    buildFrame(
                            body,
                            command.getServiceCharacteristicId(),
                            0,
                            0));
        } else {
            // 测量指定分包数量
            int modCount = (length % 15) > 0 ? 1 : 0;
            // Rounds up: 40 bytes gives 40 / 15 = 2 plus 1 for the remainder, so 3 packets of 15,
            // 15 and 10 bytes with sequence bytes 0x20, 0x21 and 0x22.
            int totalPackageCount = length / 15 + modCount;
            int packageCount = 0;
            while (packageCount < totalPackageCount) {
                byte[] packetData;
                int totalLen;
                // Only the last packet can be short; its length is whatever remains after the full
                // 15-byte chunks.
                if (packageCount == totalPackageCount - 1) {
                    // 最后一包
                    totalLen = length - packageCount * 15;
                } else {
                    totalLen = 15;
                }
                packetData =
                        Arrays.copyOfRange(
                                body,
                                packageCount * 15,
                                packageCount * 15 + totalLen);

                byte[] packet =
                        buildFrame(
                                packetData,
                                command.getServiceCharacteristicId(),
                                totalPackageCount - 1,
                                packageCount);
                packets.add(packet);

                packageCount++;
            }
        }

        return packets;
    }

    private static byte[] buildFrame(
            byte[] dataBytes, String serviceType, int lastFrameNo, int frameNo) {
        // A frame is a service byte, a length byte (3 + n), a sequence byte, n data bytes, then a
        // 2-byte little-endian checksum: 5 + n bytes, e.g. 20 for a 15-byte chunk.
        ByteBuffer byteBuffer = ByteBuffer.allocate(5 + dataBytes.length);
        // otherInfo mirrors the first 3 + n bytes, so the checksum covers header and data but not
        // itself.
        byte[] otherInfo = new byte[5 + dataBytes.length - 2];
        byte[] serviceTypeBytes = HexUtils.hexToBytes(serviceType);
        // 数据类型
        byteBuffer.put(serviceTypeBytes[0]);
        otherInfo[0] = serviceTypeBytes[0];
        // 数据长度
        byteBuffer.put((byte) (3 + dataBytes.length));
        otherInfo[1] = (byte) (3 + dataBytes.length);
        // 高四位为最后一包序号，低四位为当前包序号
        byteBuffer.put((byte) (((lastFrameNo << 4 & 0xff) | (frameNo & 0xff)) & 0xff));
        otherInfo[2] = (byte) (((lastFrameNo << 4 & 0xff) | (frameNo & 0xff)) & 0xff);
        if (dataBytes.length > 0) {
            System.arraycopy(dataBytes, 0, otherInfo, 3, dataBytes.length);
            byteBuffer.put(dataBytes);
        }
        // 校验
        short checksum = (short) ChecksumUtils.Calculator.calculate(otherInfo, dataBytes.length + 3);
        // The checksum is cut to 16 bits and stored low byte first.
        byte[] checkByte = HexUtils.shortToBytes(checksum, true);
        byteBuffer.put(checkByte);

        ((Buffer) byteBuffer).flip();

        return byteBuffer.array();
    }

    private static byte[] buildEncryptedFrame(
            byte[] payload, String serviceType, String commandType) {
        // Room for the service, length and command bytes plus the payload; when commandType is
        // empty no command byte is written and the last array byte stays 0.
        ByteBuffer byteBuffer = ByteBuffer.allocate(3 + payload.length);
        byte[] serviceTypeBytes = HexUtils.hexToBytes(serviceType);
        // 数据类型
        byteBuffer.put(serviceTypeBytes[0]);
        // 数据长度
        if ("09".equals(commandType)) {
            // For command "09" the length byte counts only the payload; otherwise it adds one for
            // the command byte, so 10 payload bytes give 10 or 11.
            byteBuffer.put((byte) payload.length);
        } else {
            byteBuffer.put((byte) (1 + payload.length));
        }
        // 命令字
        if (!TextUtils.isEmpty(commandType)) {
            byteBuffer.put(HexUtils.hexToBytes(commandType)[0]);
        }
        // 有效载荷
        if (payload.length > 0) {
            byteBuffer.put(payload);
        }

        ((Buffer) byteBuffer).flip();

        // The whole array, header included, goes through encryptOutgoing, and that result is the
        // single frame sent.
        return OldDataWrapper.getInstance().encryptOutgoing(byteBuffer.array());
    }
}
