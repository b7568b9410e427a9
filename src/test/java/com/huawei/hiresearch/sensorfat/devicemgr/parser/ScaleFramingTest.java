/*
 * Builds frames with PacketFramer from the shared command and connect-mode singletons, with the
 * mode choosing the protocol. Mode 100 gives indexed packets with a CRC, while 104 and 106 give
 * whole frames whose payload is XORed with the address bytes. Replies go back through
 * DeviceModel2006, which reassembles packets, or through PacketDispatcher, which decodes them and
 * calls the callback registered for their command byte.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.hiresearch.sensorfat.devicemgr.ble.FatBleConnectManager;
import com.huawei.hiresearch.sensorfat.devicemgr.characteristic.OldCharacteristicDataService;
import com.huawei.hiresearch.sensorfat.devicemgr.gatt.notify.state.DeviceModel2006;
import com.huawei.hiresearch.sensorfat.legacy.crypto.AesUtil;
import com.huawei.hiresearch.sensorfat.legacy.crypto.CallbackManager;
import com.huawei.hiresearch.sensorfat.legacy.crypto.OldDataWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Framing, checksum and old-protocol rules the scale operations rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScaleFramingTest {
    /**
     * The address given to setKeyFromAddress, as bytes; old-protocol payload byte i is XORed with
     * MAC[i % 6].
     */
    private static final byte[] MAC = {(byte) 0xA4, (byte) 0xC1, 0x38, 0x5E, 0x0F, 0x21};
    private final OldCharacteristicDataService command = OldCharacteristicDataService.getInstance();

    @Before
    public void macKey() {
        // Reset before each test; DB becomes the first byte of every frame built here except the
        // encrypted profile frame.
        OldDataWrapper.getInstance().setKeyFromAddress("A4:C1:38:5E:0F:21");
        command.setServiceCharacteristicId("DB");
    }

    private List<byte[]> frames(int mode, String type, String hex) {
        // The mode has to be set before buildFrames, which reads it to choose the protocol.
        FatBleConnectManager.getInstance().setConnectMode(mode);
        command.setCommandType(type);
        command.setHexData(hex);
        return PacketFramer.buildFrames(command);
    }

    @Test
    public void newProtocolFramesCarryTheirIndexAndACrc16Modbus() {
        // The CRC covers DB 04 00 00 and is stored low byte first, giving 7B 01 at the frame's
        // end.
        assertEquals(0x017B, ChecksumUtils.Calculator.calculate(HexUtils.hexToBytes("DB040000"), 4));
        assertEquals("DB0400007B01", HexUtils.bytesToHex(frames(100, null, "00").get(0)));
        // An empty payload still makes one frame of DB, length 3, index 00 and the CRC; the length
        // counts index, payload and CRC bytes (1 + 0 + 2).
        assertEquals("DB0300010B", HexUtils.bytesToHex(frames(100, null, "").get(0)));
        // 17 bytes: 15 in packet 0 of 0..1, 2 in packet 1, each with the CRC of its own bytes
        List<byte[]> two = frames(100, null, "000102030405060708090A0B0C0D0E0F10");
        assertEquals(2, two.size());
        // Length 0x12 is 1 + 15 + 2, and index 0x10 holds the last packet number in its high
        // nibble and this packet's number in its low one.
        assertEquals("DB1210", HexUtils.bytesToHex(two.get(0)).substring(0, 6));
        assertEquals(20, two.get(0).length);
        byte[] last = two.get(1);
        // Length 5 and index 0x11, followed by the last two input bytes, 0F 10.
        assertEquals("DB05110F10", HexUtils.bytesToHex(last).substring(0, 10));
        int crc = ChecksumUtils.Calculator.calculate(last, 5);
        assertArrayEquals(new byte[] {(byte) crc, (byte) (crc >> 8)}, new byte[] {last[5], last[6]});
    }

    @Test
    public void newProtocolMessagesAreReportedWhenAPacketComesLateOrIsLost() {
        String hex = "000102030405060708090A0B0C0D0E0F10";
        List<byte[]> two = frames(100, null, hex);
        List<byte[]> three = frames(100, null, hex + hex);
        List<String> heard = new ArrayList<>();
        DeviceModel2006 version = DeviceModel2006.getInstance();
        version.addListener(data -> heard.add(HexUtils.bytesToHex(data)));
        // Sent out of order, the message is still reported once and whole, after both packets
        // arrive.
        version.onDataReceived(two.get(1));
        version.onDataReceived(two.get(0));
        assertEquals(Arrays.asList(hex), heard);
        version.addListener(data -> heard.add(HexUtils.bytesToHex(data)));
        // the middle packet of three is lost; the next message still comes through
        version.onDataReceived(three.get(0));
        version.onDataReceived(three.get(2));
        // The unfinished three-packet message is never reported.
        version.onDataReceived(two.get(0));
        version.onDataReceived(two.get(1));
        assertEquals(Arrays.asList(hex, hex), heard);
    }

    @Test
    public void oldProtocolFramesAreWholeWithThePayloadXoredWithTheMac() {
        // No index or CRC here: length 8 counts command 24 plus seven payload bytes, and the
        // seventh byte wraps to MAC[0], giving 0x07 ^ 0xA4 = 0xA3.
        byte[] frame = frames(106, "24", "01020304050607").get(0);
        byte[] expected = {(byte) 0xDB, 8, 0x24, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < 7; i++) {
            expected[3 + i] = (byte) ((i + 1) ^ MAC[i % 6]);
        }
        assertArrayEquals(expected, frame);
        // 104 sends the user profile (09) AES-encrypted under header DC, its length the payload's
        byte[] profile = frames(104, "09", "0102030405060708090A0B0C0D0E").get(0);
        assertEquals("DC0E09", HexUtils.bytesToHex(profile).substring(0, 6));
        // The 14-byte payload encrypts to one 16-byte AES block, while the length byte keeps 0x0E.
        assertEquals(3 + 16, profile.length);
        // a command with no command byte
        assertEquals("DB03", HexUtils.bytesToHex(frames(106, null, "0102").get(0)).substring(0, 4));
    }

    @Test
    public void oldRepliesAreDecodedAndRoutedByCommandAndA104FirstPartWaitsForItsSecond() {
        byte[][] heard = new byte[1][];
        PacketDispatcher.getInstance().registerCallback("2A", data -> heard[0] = data);
        PacketDispatcher.getInstance().registerCallback("10", data -> heard[0] = data);
        // Length 3 covers 2A and two payload bytes, so the trailing 0x55 is never delivered.
        byte[] reply = {(byte) 0xBD, 3, 0x2A, (byte) (0x11 ^ MAC[0]), (byte) (0x22 ^ MAC[1]), 0x55};
        FatBleConnectManager.getInstance().setConnectMode(106);
        PacketDispatcher.getInstance().dispatch(reply);
        assertArrayEquals(new byte[] {0x11, 0x22}, heard[0]);

        heard[0] = null;
        reply[2] = 0x10;
        FatBleConnectManager.getInstance().setConnectMode(104);
        // In mode 104, this first part of command 10 is held back.
        PacketDispatcher.getInstance().dispatch(reply);
        assertNull(heard[0]);
        // Command 0x90 is 0x10 with bit 0x80 set; its arrival delivers the first part's two
        // decoded bytes.
        PacketDispatcher.getInstance().dispatch(new byte[] {0, 3, (byte) 0x90, 0, 0});
        assertArrayEquals(new byte[] {0x11, 0x22}, heard[0]);
    }

    @Test
    public void aMeasurementInTwoAesBlocksWithAPlainHeaderIsDecryptedAndRouted() throws Exception {
        OldDataWrapper.getInstance().setKeyParam("user-42".getBytes());
        byte[] body = new byte[17];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) ((i + 1) ^ MAC[i % 6]);
        }
        byte[][] heard = new byte[1][];
        PacketDispatcher.getInstance().registerCallback("0E", data -> heard[0] = data);
        FatBleConnectManager.getInstance().setConnectMode(104);
        // Headers stay plain and both give total length 17; 0E becomes 8E for the second part.
        byte[] first = {0, 17, 0x0E};
        byte[] second = {0, 17, (byte) 0x8E};
        PacketDispatcher.getInstance().dispatch(join(first, AesUtil.encrypt(Arrays.copyOf(body, 15))));
        PacketDispatcher.getInstance().dispatch(join(second, AesUtil.encrypt(Arrays.copyOfRange(body, 15, 17))));
        // Registered only after both dispatches, so the lambda above is the callback that received
        // this measurement.
        PacketDispatcher.getInstance().registerCallback("0E", CallbackManager.getInstance().getMeasureResultListener());
        // Decryption and the XOR are both undone, so the first 15 bytes read 1 to 15.
        assertTrue(heard[0] != null && heard[0].length >= 15);
        for (int i = 0; i < 15; i++) {
            assertEquals(i + 1, heard[0][i]);
        }
    }

    private static byte[] join(byte[] head, byte[] tail) {
        byte[] joined = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, joined, head.length, tail.length);
        return joined;
    }
}
