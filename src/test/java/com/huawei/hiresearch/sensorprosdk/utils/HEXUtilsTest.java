/*
 * Pins the hex formatting used for command fields. Output is uppercase and padded to an even digit
 * count, uint16 and uint32 have fixed widths, and empty input gives empty output.
 */
package com.huawei.hiresearch.sensorprosdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HEXUtilsTest {
    @Test
    public void commandFieldsAreEvenLengthUppercaseHex() {
        assertEquals("00", HEXUtils.intToHex(0));
        assertEquals("2C", HEXUtils.intToHex(44));
        // 0x830 has three hex digits, so a leading zero pads it to four.
        assertEquals("0830", HEXUtils.intToHex(0x830));
        assertEquals("0A", HEXUtils.byteToStr((byte) 10));
        assertEquals("FF", HEXUtils.byteToStr((byte) -1));
        assertEquals("0C090A5A", HEXUtils.byteToHex(new byte[] {12, 9, 10, 90}));
        assertEquals("", HEXUtils.byteToHex(null));
        assertArrayEquals(new byte[0], HEXUtils.hexToBytes(""));
        // Text survives a round trip through stringToHex and hexToString.
        assertEquals("a;b", HEXUtils.hexToString(HEXUtils.stringToHex("a;b")));
        assertEquals("002A", HEXUtils.int2Uint16Hex(42));
        assertEquals("FFFFFFFF", HEXUtils.int2Uint32Hex(0xFFFFFFFFL));
    }
}
