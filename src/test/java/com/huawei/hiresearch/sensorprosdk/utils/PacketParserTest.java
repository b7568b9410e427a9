/*
 * Checks that PacketParser reads an error code only from a complete tag-7F item after the two
 * header bytes and reports 100000 otherwise. On success the whole packet is kept as the data.
 */
package com.huawei.hiresearch.sensorprosdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.hiresearch.sensorprosdk.callback.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketParserTest {
    @Test
    public void codeComesFromAWhole7FItemElseSuccess() {
        // Tag 7F, length 04, value 0x000186A7 = 100000 + 7 = 100007.
        byte[] error = HEXUtils.hexToBytes("01037F04000186A7");
        assertEquals(100007, PacketParser.parseResultCode(error));
        assertNull(PacketParser.parseResult(error).getData());
        byte[] reply = HEXUtils.hexToBytes("0103010101");
        Result<byte[]> ok = PacketParser.parseResult(reply);
        assertEquals(100000, ok.getCode());
        assertArrayEquals(reply, ok.getData());
        // 7F announces four bytes that never follow, so no code is read.
        assertEquals(100000, PacketParser.parseResultCode(HEXUtils.hexToBytes("01037F04")));
        assertEquals(100000, PacketParser.parseResultCode(HEXUtils.hexToBytes("0103")));
    }
}
