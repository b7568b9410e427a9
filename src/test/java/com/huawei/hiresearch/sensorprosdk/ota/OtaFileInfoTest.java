/*
 * Builds firmware files with a known header layout and checks that OtaFileInfo reads their version
 * and length and rejects each broken block. The firmware and write helpers are shared with
 * OtaManagerTest, which serves the same bytes from the simulated watch and points the upgrade at
 * the written path, so a change to the layout here changes both tests.
 */
package com.huawei.hiresearch.sensorprosdk.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * The firmware file header OtaFileInfo parses (little-endian blocks: basic info, time info,
 * component info, signature).
 */
@RunWith(RobolectricTestRunner.class)
public class OtaFileInfoTest {
    /**
     * A firmware file: basic info (type 1, 136 bytes: length diff, NV, version), time info (type 2,
     * 32 bytes), component info (type 5) with componentLength bytes, signature (0xFF00, 28 bytes);
     * its "length" (256 + length diff) is the whole file.
     */
    public static byte[] firmware(String version, int componentLength, long seed) {
        // Basic block 140 bytes (4-byte head, 136 body), time block 36, component head 4 plus its
        // bytes, signature 32; for 600 component bytes the file is 812 bytes.
        int total = 140 + 36 + 4 + componentLength + 32;
        ByteBuffer file = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN);
        // Writes type 1, length 136 and the length diff, total minus 256, so 256 plus the diff
        // equals the whole file; the version string starts at byte 76.
        file.putShort((short) 1).putShort((short) 136).putInt(total - 256).putInt(0).position(12 + 64);
        file.put(version.getBytes(StandardCharsets.UTF_8)).position(140);
        // Time block at 140: type 2, length 32, a date string at 144 and a time string at 160; the
        // rest stays zero.
        file.putShort((short) 2).putShort((short) 32).put("2024-05-01".getBytes(StandardCharsets.UTF_8)).position(160);
        file.put("10:30:00".getBytes(StandardCharsets.UTF_8)).position(176);
        byte[] component = new byte[componentLength];
        new Random(seed).nextBytes(component);
        // The component starts at 176 and is random but fixed by the seed, so equal seeds give
        // equal files.
        file.putShort((short) 5).putShort((short) componentLength).put(component);
        // The signature head sits at 180 plus componentLength and its 28 body bytes stay zero;
        // little-endian, 0xFF00 is stored as 00 FF.
        file.putShort((short) 0xFF00).putShort((short) 28);
        return file.array();
    }

    public static String write(byte[] content, String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file.getPath();
    }

    @Test
    public void headerGivesVersionAndLengthAndEachWrongBlockFails() throws IOException {
        byte[] good = firmware("2.1.0", 600, 1);
        OtaFileInfo info = new OtaFileInfo(write(good, "good.bin"));
        assertTrue(info.parseFile());
        assertEquals("2.1.0", info.getVersion());
        assertEquals(good.length, info.getLength());
        byte[] buffer = new byte[4];
        // Byte 176 of the file is the component block's type, 5.
        assertTrue(info.readAt(176, buffer));
        assertEquals(5, buffer[0]);
        info.close();

        // offsets of: basic info type, length diff past the file, time info type, component type, signature
        int[][] faults = {{0, 3}, {5, 9}, {140, 7}, {176, 6}, {180 + 600, 1}};
        for (int[] fault : faults) {
            byte[] bad = good.clone();
            bad[fault[0]] = (byte) fault[1];
            assertFalse("fault at " + fault[0], new OtaFileInfo(write(bad, "bad.bin")).parseFile());
        }
        // An empty file also fails.
        assertFalse(new OtaFileInfo(write(new byte[0], "empty.bin")).parseFile());
    }
}
