/*
 * Runs CommonFileTransService's service-44 file tasks against a WatchLink, a simulated watch that
 * serves a named file map and can make a given command fail with a chosen code. enqueueTask
 * reports through a BreakPointCallback: break points arrive as BreakPointInfo, and a task's end
 * arrives through onResponse, which callback() turns into the bytes or, when there are none, the
 * code as a string. Both kinds land in the one answers queue, so each test reads them in the order
 * the service sends them.
 */
package com.huawei.hiresearch.sensorprosdk.filetransfer;

import static org.junit.Assert.assertEquals;

import com.huawei.hiresearch.sensorprosdk.callback.BreakPointCallback;
import com.huawei.hiresearch.sensorprosdk.datatype.BreakPointInfo;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.watch.WatchLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Service-44 rules beside the downloads: an error reply ends the task with its code, a break point for a
 * written file and an ILLEGAL ack; a file the watch lacks arrives empty.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonFileTransServiceTest {
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    private final CommonFileTransService service = CommonFileTransService.getInstance();

    private WatchLink link;

    @Before
    public void setUp() throws Exception {
        // A new link per test; tearDown closes it so nothing carries over.
        link = new WatchLink("ZENITH W1");
    }

    @After
    public void tearDown() throws Exception {
        link.close();
    }

    @Test
    public void anErrorReplyEndsTheTaskWithItsCodeAndAnIllegalAck() throws Exception {
        link.files.put("collect_data0.bin", new byte[900]);
        // Command 4 on the watch is made to fail with 109002.
        link.files.failCommand(4, 109002);
        FileCollectTask task = new FileCollectTask(100);
        // A writing task reports a break point before anything else; its offset is still 0.
        task.setWriting(true);
        service.enqueueTask(task, callback());
        assertEquals(0, ((BreakPointInfo) answers.poll(5, TimeUnit.SECONDS)).getCurrentOffset());
        assertEquals("109002", answers.poll(5, TimeUnit.SECONDS));
        // The ack the phone sends after the error: service 44, command 6, tag 1 value 01 and tag 2
        // value 04.
        assertEquals("2C06" + "010101" + "020104", HEXUtils.byteToHex(link.watch.awaitRequest(44, 6, 5000)));

        // The map holds no temperature file, so this task ends with an empty byte array, not an
        // error code.
        service.enqueueTask(new FileCollectTask(FileCollectTask.FileType.TEMPERATURE, 0, 10), callback());
        assertEquals(0, ((byte[]) answers.poll(5, TimeUnit.SECONDS)).length);
    }

    private BreakPointCallback callback() {
        return new BreakPointCallback() {
            @Override
            public void onResponse(int code, byte[] data) {
                // Non-null data, even empty, is queued as bytes; null data becomes the code's
                // string.
                answers.add(data == null ? String.valueOf(code) : data);
            }

            @Override
            public void onProgress(int done, int total, int type) {
            }

            @Override
            public void onBreakPoint(BreakPointInfo info) {
                answers.add(info);
            }
        };
    }
}
