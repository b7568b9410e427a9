package com.huawei.hiresearch.sensorprosdk.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import com.huawei.hiresearch.sensorprosdk.datatype.BreakPointInfo;
import com.huawei.hiresearch.sensorprosdk.devicecontrol.DeviceManagerService;
import com.huawei.hiresearch.sensorprosdk.datatype.collectfile.CollectDataInfo;
import com.huawei.hiresearch.sensorprosdk.filetransfer.FileCollectTask;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProTransFileCallback;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.watch.Records;
import com.huawei.hiresearch.watch.WatchLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Collect files from the stand-in watch's service 44, into memory and onto storage, resumed
 * after a break.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadProviderTest {
    /**
     * Lists are queued as they are, other responses as "code:data", and break points as objects.
     * The polls must therefore follow the order in which the callbacks fire.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

    private final BlockingQueue<String> progress = new LinkedBlockingQueue<>();

    private WatchLink link;

    @Before
    public void setUp() throws Exception {
        link = new WatchLink("ZENITH W1");
    }

    @After
    public void tearDown() throws Exception {
        link.close();
    }

    @Test
    public void collectFilesAreListedDownloadedAndResumedAfterABreak() throws Exception {
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) {
            // A position-dependent pattern, so a chunk written at the wrong offset changes the
            // bytes compared at the end.
            data[i] = (byte) (i * 7);
        }
        // Two records with the same layout. The assertions below read the first as file number 1,
        // collect_data0.bin, ending at 1600. They read the second as file number 3 with status 2.
        // The downloads by number rely on that mapping.
        byte[] info = new Records().raw(new byte[32])
            .raw(HEXUtils.hexToBytes("0C090A5A")).numbers(4, 1000, 1600, 1000, 0).numbers(2, 1, 0)
            .raw(new byte[24])
            .raw(HEXUtils.hexToBytes("0C090A5A")).numbers(4, 2000, 2600, 24, 0).numbers(2, 0, 2).bytes();
        link.files.put("collect_file_info.bin", info).put("collect_data0.bin", data).put("collect_data2.bin", new byte[24]);
        DownloadProvider downloads = DownloadProvider.getInstance();

        downloads.readCollectFileInfo(callback());
        List<CollectDataInfo> list = (List<CollectDataInfo>) answers.poll(5, TimeUnit.SECONDS);
        assertEquals(2, list.size());
        assertEquals("collect_data0.bin", list.get(0).getFileName());
        assertEquals(1600, list.get(0).getEndTime());
        assertEquals(3, list.get(1).getFileNumber());
        assertEquals(2, list.get(1).getFileStatus());

        downloads.downloadDataFileByNumber(1, callback());
        // With no folder given, file 1 lands under /sensor below the sink root. "0:null" means
        // code 0 with no data.
        assertEquals("0:null", answers.poll(5, TimeUnit.SECONDS));
        assertArrayEquals(data, Files.readAllBytes(sink("/sensor/collect_data0.bin")));
        downloads.downloadDataFileByNumber(3, "/collect", callback());
        assertEquals("0:null", answers.poll(5, TimeUnit.SECONDS));
        assertEquals(24L, Files.size(sink("/collect/collect_data2.bin")));

        link.files.cutAfter(650); // the third chunk of 300 bytes ends after 50, then nothing comes
        progress.clear();
        // A zero wait drains the service-44 requests left by the earlier downloads, so the awaits
        // below only see requests of the new download.
        while (link.watch.awaitRequest(44, 4, 0) != null) {
            // the requests of the downloads before
        }
        downloads.downloadDataFileByNumber(1, "/collect", "part.bin", callback());
        // Two full 300-byte chunks arrive before the cut, so progress reaches 600 of 1000 and goes
        // no further.
        assertEquals("300/1000", progress.poll(5, TimeUnit.SECONDS));
        assertEquals("600/1000", progress.poll(5, TimeUnit.SECONDS));
        while (!HEXUtils.byteToHex(link.watch.awaitRequest(44, 4, 5000)).contains("020400000258")) {
            // the chunk at 600 is asked, its timeout armed
        }
        DeviceManagerService.getInstance().requestBatteryLevel((code, level) -> answers.add("battery")); // after the 50 bytes
        assertEquals("battery", answers.poll(5, TimeUnit.SECONDS));
        // Moving the clock 31 s past the armed chunk request ends the download. The break point is
        // queued first, then the answer with code 10003.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        BreakPointInfo breakPoint = (BreakPointInfo) answers.poll(5, TimeUnit.SECONDS);
        assertEquals("10003:null", answers.poll(5, TimeUnit.SECONDS));
        // The break point keeps the offset of the last complete chunk, 600, although 650 bytes
        // were sent. It also keeps the custom sink name.
        assertEquals(600, breakPoint.getCurrentOffset());
        assertEquals("part.bin", breakPoint.getSinkName());

        link.files.cutAfter(-1);
        // With the cut removed, resuming from offset 600 must complete part.bin so it equals all
        // 1000 bytes.
        downloads.resumeCollectFileByFileNumber(breakPoint, callback());
        assertEquals("0:null", answers.poll(5, TimeUnit.SECONDS));
        assertArrayEquals(data, Files.readAllBytes(sink("/collect/part.bin")));
    }

    private <T> SensorProTransFileCallback<T> callback() {
        return new SensorProTransFileCallback<T>() {
            @Override
            public void onResponse(int code, T data) {
                answers.add(data instanceof List ? data : code + ":" + data);
            }

            @Override
            public void onProgress(Progress value) {
                progress.add(value.getDoneTotalSize() + "/" + value.getFileTotalSize());
            }

            @Override
            public void onBreak(BreakPointInfo breakPointInfo) {
                answers.add(breakPointInfo);
            }
        };
    }

    /**
     * Reads FileCollectTask's private static sinkRoot by reflection and appends the given path.
     * Renaming that field makes these tests fail with NoSuchFieldException.
     */
    private static java.nio.file.Path sink(String path) throws Exception {
        Field root = FileCollectTask.class.getDeclaredField("sinkRoot");
        root.setAccessible(true);
        return new File(root.get(null) + path).toPath();
    }
}
