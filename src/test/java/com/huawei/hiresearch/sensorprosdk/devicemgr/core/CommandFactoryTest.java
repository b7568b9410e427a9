/*
 * Checks CommandFactory's handling of type-length-value bodies: after a service and a command
 * byte, each item is a tag byte, a length byte and that many value bytes. Tag 0x7F carries a
 * four-byte result code, where 0x000186A0, that is 100000, means success. The tests cover the
 * version reply, the service and command tables the handshake exchanges, and the result checks of
 * single steps.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommandFactoryTest {
    @Test
    public void versionReplyGivesTypeAndTheItemsPresent() throws Exception {
        JSONObject reply = CommandFactory.parseVersionResponse(RuntimeEnvironment.getApplication(),
                HEXUtils.hexToBytes("0107" + "0101FF" + "02025731" + "0405534E2D3737"));
        assertEquals(-1, reply.getInt("type"));
        assertEquals("W1", reply.getString("device_model"));
        assertEquals("SN-77", reply.getString("UUID"));
        assertFalse(reply.has("soft_version"));
    }

    @Test
    public void serviceAndCommandTablesDecideTheNextSteps() {
        // Tag 2 of length 3 lists services 1, 7 and 0x2C (44); a body holding only result code
        // 100001 gives null.
        assertEquals(Arrays.asList(1, 7, 44), CommandFactory.parseServiceIdList(null, HEXUtils.hexToBytes("0102" + "020301072C")));
        assertNull(CommandFactory.parseServiceIdList(null, HEXUtils.hexToBytes("0102" + "7F04000186A1")));
        assertNull(CommandFactory.createCommandIdCommand(null, Arrays.asList(35, 44)));
        // For services 1 and 44 the request holds one 0x81 group of 0x13 (19) bytes: tag 2 naming
        // service 1, then tag 3 with 14 command ids.
        assertEquals("0103" + "8113" + "020101" + "030E040708090A0D0E10111213141B1A",
                HEXUtils.byteToHex(CommandFactory.createCommandIdCommand(null, Arrays.asList(1, 44)).getPayload()));

        // Two 0x81 groups: service 1 with commands 7 and 0x12 (18), service 2 with command 5.
        byte[] table = HEXUtils.hexToBytes("0103" + "8107" + "020101" + "03020712" + "8106" + "020102" + "030105");
        assertTrue(CommandFactory.isV2Protocol(null, table));
        assertTrue(CommandFactory.isCommandMatch(1, 18, table));
        assertTrue(CommandFactory.isCommandMatch(2, 5, HEXUtils.hexToBytes("0112")));
        assertFalse(CommandFactory.isCommandMatch(1, 8, HEXUtils.hexToBytes("0112")));
        assertFalse(CommandFactory.isV2Protocol(null, HEXUtils.hexToBytes("0103")));
    }

    @Test
    public void anErrorCodeOtherThanSuccessFailsAStep() {
        // 100000 (0x186A0) is success and no timeout; 100001 counts as a failed step.
        assertFalse(CommandFactory.isSendTimeout(null, 2, HEXUtils.hexToBytes("01057F04000186A0")));
        assertTrue(CommandFactory.isSendTimeout(null, 2, HEXUtils.hexToBytes("01057F04000186A1")));
        assertTrue(CommandFactory.isTimeSetSuccessV2(null, HEXUtils.hexToBytes("01057F04000186A0")));
        assertFalse(CommandFactory.isTimeSetSuccess(null, HEXUtils.hexToBytes("01057F04000186A1")));
        // A body with only its service and command bytes holds no activity type item.
        assertFalse(CommandFactory.isActivityTypeSupported(HEXUtils.hexToBytes("0105")));
    }
}
