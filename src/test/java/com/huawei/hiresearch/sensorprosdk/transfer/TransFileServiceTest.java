/*
 * Drives TransFileService against the watch that WatchLink connects, with files placed on its
 * service-10 handler, and reads each outcome from one queue that the response callback fills.
 * Every test starts a transfer and then polls that queue with a five-second limit, so a transfer
 * that never answers fails on a null poll instead of hanging. The cases are a whole multi-frame
 * file, an error reply to one command, an output folder that cannot be made, and the link dropping
 * while a step waits on the SDK's common thread.
 */
package com.huawei.hiresearch.sensorprosdk.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import com.huawei.hiresearch.sensorprosdk.callback.MapResponseCallback;
import com.huawei.hiresearch.sensorprosdk.thread.ThreadManager;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.watch.ServiceHandler;
import com.huawei.hiresearch.watch.StandInWatch;
import com.huawei.hiresearch.watch.WatchLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Service-10 file transfer on the stand-in watch: list, parameters, information, chunks, end.
 */
@RunWith(RobolectricTestRunner.class)
public class TransFileServiceTest {
    /**
     * Filled by the callback, which runs off the test thread, and drained by the test's polls; a
     * LinkedBlockingQueue lets each poll wait for an answer.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    private WatchLink link;

    @Before
    public void setUp() throws Exception {
        // A new connection per test, closed in tearDown, so each test begins on its own link.
        link = new WatchLink("ACME B1");
    }

    @After
    public void tearDown() throws Exception {
        link.close();
    }

    @Test
    public void filesOfTheTypeComeInChunksOfFrames() throws Exception {
        // Byte values count 0, 1, 2, ... and wrap at 256, so a reordered or lost chunk changes the
        // array and fails assertArrayEquals.
        byte[] rri = new byte[600];
        for (int i = 0; i < rri.length; i++) {
            rri[i] = (byte) i;
        }
        link.collect.put(38, "rri_a.bin", rri).put(10, "hr.bin", new byte[] {1});
        TransFileService.getInstance().startTransfer(new FileTransferRequest(FileTransferRequest.FileType.RRIFILE, 100, 200), callback());
        // Only the type-38 file comes back for RRIFILE; the type-10 hr.bin placed beside it is
        // left out.
        assertEquals("100000:[rri_a.bin]", answers.poll(5, TimeUnit.SECONDS));
        // The second answer is the map itself, holding all 600 bytes joined back from the frames.
        assertArrayEquals(rri, ((Map<String, byte[]>) answers.poll(5, TimeUnit.SECONDS)).get("rri_a.bin"));
    }

    @Test
    public void anErrorReplyEndsTheTransferWithItsCode() throws Exception {
        link.collect.put(10, "rthr_raw_data.bin", new byte[10]);
        link.collect.failCommand(3, 109003);
        TransFileService.getInstance().startTransfer(new FileTransferRequest(FileTransferRequest.FileType.HRFILE, 100, 200), callback());
        assertEquals("109003:null", answers.poll(5, TimeUnit.SECONDS));
        // The first service-10 command-1 request carries tag 02 = 0A (type 10 for HRFILE) and a
        // 12-byte parent tag 98. Inside it are tag 19 = 0x64 (100) and tag 1A = 0xC8 (200), the
        // two numbers given to the request.
        assertEquals("0A01" + "02010A" + "980C" + "190400000064" + "1A04000000C8", HEXUtils.byteToHex(link.watch.awaitRequest(10, 1, 0)));
    }

    @Test
    public void aFileThatCannotBeWrittenEndsTheTransferAsIncomplete() throws Exception {
        link.collect.put(0, "mcu_error.log", new byte[300]);
        File taken = File.createTempFile("logs", ".bin"); // the folder's name is taken by a file
        taken.deleteOnExit();
        FileTransferRequest request = new FileTransferRequest(FileTransferRequest.FileType.LOG);
        request.setOutputPath(taken.getPath());
        TransFileService.getInstance().startTransfer(request, callback());
        // The failure arrives as code 10002 with a null map, so only one answer is queued.
        assertEquals("10002:null", answers.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aLinkErrorWhileTheInformationStepWaitsLeavesTheCommonThreadRunning() throws Exception {
        link.collect.put(10, "rthr_raw_data.bin", new byte[10]);
        Handler common = new Handler(ThreadManager.getInstance().getSensorProCommonThread().getLooper());
        CountDownLatch busy = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Wraps collect so every command still reaches it, but command 2 first queues a task that
        // blocks the common thread until release is counted down.
        link.watch.register(10, new ServiceHandler() {
            @Override
            public int[] commandIds() {
                return link.collect.commandIds();
            }

            @Override
            public void onCommand(StandInWatch watch, int commandId, byte[] payload) {
                if (commandId == 2) { // the information step will wait behind this
                    common.post(() -> {
                        busy.countDown();
                        awaitQuietly(release);
                    });
                }
                link.collect.onCommand(watch, commandId, payload);
            }
        });
        TransFileService.getInstance().startTransfer(new FileTransferRequest(FileTransferRequest.FileType.HRFILE, 100, 200), callback());
        busy.await(5, TimeUnit.SECONDS);
        // Busy only proves the blocker started; waiting for a non-idle queue makes sure the SDK's
        // next step is queued behind it before the link goes.
        while (common.getLooper().getQueue().isIdle()) {
            Thread.sleep(10);
        }
        link.watch.leave();
        // The link error is reported as 120012 while that step is still stuck in the queue.
        assertEquals("120012:null", answers.poll(5, TimeUnit.SECONDS));
        Thread.sleep(200); // the task is dropped just after its listener heard the error
        release.countDown();
        CountDownLatch after = new CountDownLatch(1);
        // A marker posted after release runs only if the common thread still handles messages
        // after the dropped task.
        common.post(after::countDown);
        assertTrue(after.await(5, TimeUnit.SECONDS));
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private MapResponseCallback callback() {
        return new MapResponseCallback() {
            @Override
            public void onProgress(int done, int total, int type) {
            }

            @Override
            public void onResponse(int code, Map<String, byte[]> result) {
                // A success queues two entries, the code with the key set and then the map itself;
                // a failure queues only the code with null.
                answers.add(code + ":" + (result == null ? null : result.keySet()));
                if (result != null) {
                    answers.add(result);
                }
            }
        };
    }
}
