/*
 * Exercises TLVUtils on hex strings. builderTlvList splits the items under parent tag 81 into a
 * nested TLVFather, while builderOneLayerTLV keeps them as one plain value. Lengths over 127 take
 * a multi-byte field, and a length that runs past the text throws TLVException. The last test
 * shows WorkoutParser filling a real-time record from the items under tag 81.
 */
package com.huawei.hiresearch.sensorprosdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.huawei.hiresearch.sensorprosdk.datatype.workout.RealTimeWorkoutData;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLV;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVException;
import com.huawei.hiresearch.sensorprosdk.utils.tlv.TLVFather;
import com.huawei.hiresearch.sensorprosdk.workout.WorkoutParser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TLVUtilsTest {
    @Test
    public void parentTagsNestOnlyInTheNestedList() throws TLVException {
        String children = "02012A" + "03020102";
        // 01 01 05 is a plain item; 81 wraps the two children, whose length is their 7 bytes (14
        // hex digits / 2).
        String hex = "010105" + "81" + HEXUtils.getTotalLengthHex(children.length() / 2) + children;
        TLVFather nested = TLVUtils.builderTlvList(hex);
        assertEquals("05", nested.tlvs.get(0).getValue());
        assertEquals("03", nested.tlvfathers.get(0).tlvs.get(1).getTag());
        assertEquals("0102", nested.tlvfathers.get(0).tlvs.get(1).getValue());
        List<TLV> flat = TLVUtils.builderOneLayerTLV(hex);
        assertEquals(2, flat.size());
        assertEquals(children, flat.get(1).getValue());
    }

    @Test
    public void longLengthFieldsReadBackAndBadTextThrows() throws TLVException {
        // 200 = 0xC8 is split into seven-bit groups: 0x81 (1, with the continuation bit set) then
        // 0x48 (72), and 1 × 128 + 72 = 200.
        assertEquals("8148", HEXUtils.getTotalLengthHex(200));
        // Read from offset 1, past tag 05: the length is 200 and its field takes 2 bytes.
        assertArrayEquals(new int[] {200, 2}, TLVUtils.tlvLength(1, HEXUtils.hexToBytes("058148")));
        // 200 copies of "AB" make 400 hex digits, the 200 bytes the length announces.
        String value = new String(new char[200]).replace("\0", "AB");
        assertEquals(value, TLVUtils.builderOneLayerTLV("058148" + value).get(0).getValue());
        for (String bad : new String[] {"0105AA", "01"}) {
            try {
                TLVUtils.builderOneLayerTLV(bad);
                fail(bad);
            } catch (TLVException expected) {
                // value or length field runs past the end
            }
        }
    }

    @Test
    public void taggedFieldsAreFilledFromTheirTags() {
        // [svc 23][cmd 12] then tag 81 holding duration 300 s, heart rate 72 and an unknown tag 20
        byte[] packet = HEXUtils.hexToBytes("170C" + "810A" + "0202012C" + "030148" + "2001FF");
        // Tag 02 fills the duration and tag 03 the heart rate; the unknown tag 20 does not stop
        // the parse.
        RealTimeWorkoutData data = WorkoutParser.parseRealTimeData(packet).getData();
        assertEquals(300, data.getDuration());
        assertEquals(72, data.getHr());
    }
}
