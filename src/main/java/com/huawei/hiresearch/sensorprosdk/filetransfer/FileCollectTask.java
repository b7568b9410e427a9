/*
 * Tracks one file pulled from a device in chunks and stores it on external storage. A constructor
 * picks the file name and time window. The caller sets fileSize and a ChunkPolicy, and open()
 * prepares the output file. nextChunk then hands out offset and length requests, while writeChunk
 * gathers the bytes received until a full requested chunk is present. A full chunk goes to the
 * file, or to an in-memory cache when writing is off. finish() steps back over the last request,
 * closes the stream and, unless the code is 200010, reports a BreakPointInfo so the transfer can
 * be resumed.
 */
package com.huawei.hiresearch.sensorprosdk.filetransfer;

import android.os.Environment;
import android.text.TextUtils;

import com.huawei.hiresearch.sensorprosdk.callback.BreakPointCallback;
import com.huawei.hiresearch.sensorprosdk.datatype.BreakPointInfo;
import com.huawei.hiresearch.sensorprosdk.exception.SensorException;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class FileCollectTask {

    private static final String sinkRoot = Environment.getExternalStorageDirectory() + "";
    /**
     * 起始时间 UTC时间戳
     */
    private int startTime;
    /**
     * 结束时间 UTC时间戳
     */
    private int endTime;
    /**
     * 写入数量
     */
    private int writtenCount;
    /**
     * This is the next byte position to request. nextChunk advances it and rollback moves it back
     * by lastChunkLen.
     */
    private int offset;

    private String fileName;
    private int fileId;
    private FileType fileType;
    private int fileSize;
    private BufferedOutputStream bos;
    /**
     * It only grows while writing is false, holding chunks that were not sent to disk.
     */
    private byte[] cache;
    private ChunkPolicy chunkPolicy;

    private BreakPointCallback listener;
    /**
     * 最后的数据块长度
     */
    private int lastChunkLen;
    /**
     * It is set by open(), and it decides whether writeChunk writes to the stream or to cache.
     */
    private boolean writing;
    /**
     * The directory is relative to sinkRoot, and open() builds the path as sinkRoot + dir + "/" +
     * sinkName.
     */
    private String dir;
    /**
     * The on-disk file name, which is replaced by fileName at open() when it is empty.
     */
    private String sinkName;
    /**
     * 待缓存数据，用于最后的不足一个数据块的话以积累其到一个数据块时再传递
     */
    private byte[] pending;
    private int fileNumber;
    /**
     * When false, open() deletes any existing file first, and when true the new bytes go after its
     * current content.
     */
    private boolean append = false;


    public FileCollectTask(FileType fileType, int startTime, int endTime) {
        cache = new byte[0];
        offset = 0;
        writing = false;
        this.dir = "/sensor";
        writtenCount = 0;
        this.sinkName = "";
        fileSize = 0;
        lastChunkLen = 0;
        pending = new byte[0];

        applyFileType(fileType);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public FileCollectTask(int fileNumber) {
        cache = new byte[0];
        offset = 0;
        writing = false;
        this.dir = "/sensor";
        writtenCount = 0;
        this.sinkName = "";
        fileSize = 0;
        lastChunkLen = 0;
        pending = new byte[0];

        // 99 gives collect_file_info.bin, and 100 to 149 give collect_data0.bin to
        // collect_data49.bin (e.g. 100 gives collect_data0.bin). Any other number leaves fileName
        // null, and fileType stays null in this constructor.
        if (fileNumber == 99){
            this.fileName = "collect_file_info.bin";
        }else if (fileNumber>99&&fileNumber<=149){
            this.fileName = "collect_data" + (fileNumber - 99 - 1) + ".bin";
        }
        this.fileNumber = fileNumber;
        // The window is the last ten minutes, in seconds since the epoch: now minus 600 up to now.
        this.startTime = (int) (new Date().getTime() / 1000 - 10*60);
        this.endTime = (int) (new Date().getTime() / 1000);
    }

    public FileCollectTask(int startTime, int endTime,String fileName,int fileNumber) {

        cache = new byte[0];
        offset = 0;
        writing = false;
        this.dir = "/sensor";
        writtenCount = 0;
        this.sinkName = "";
        fileSize = 0;
        lastChunkLen = 0;
        pending = new byte[0];

        this.fileName = fileName;
        this.fileNumber = fileNumber;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    private void applyFileType(FileType fileType) {
        this.fileType = fileType;
        // Values 99 and 100 to 149 get the numbered names used by the int constructor before the
        // switch runs. Types with no case leave fileName unset.
        if (fileType.getValue() == 99){
            fileName = "collect_file_info.bin";
            return;
        }else if (fileType.getValue()>99&&fileType.getValue()<=149){
            fileName = "collect_data" + (fileType.getValue() - 99 - 1) + ".bin";
            return;
        }
        switch (fileType) {
            case ARTIAL_PPG_FILE:
                fileName = "atrial_data.bin";
                break;
            case ARTIAL_PEEK_FILE:
                fileName = "atrial_rri.bin";
                break;
            case PREMATURE_FILE:
                fileName = "premature_data.bin";
                break;
            case OSA_RRI_FILE:
                fileName = "osa_rri_data.bin";
                break;
            case OSA_SPO2_FILE:
                fileName = "osa_spo2_info.bin";
                break;
            case COLLECT_INFO_FILE:
                fileName = "collect_file_info.bin";
                break;
            case HR_FILE:
                fileName = "rthr_raw_data.bin";
                break;
            case WATCHGT2_RRI:
                fileName = "collect_rri.bin";
                break;
            case WATCHGT2_HR:
                fileName = "collect_hr.bin";
                break;
            case WATCHGT2_SPO2:
                fileName = "collect_osa.bin";
                break;
            case TEMPERATURE:
                fileName = "temperature_data.bin";
                break;
            case WEARABLE:
                fileName = "collect_wear.bin";
                break;
            case INTENSITY:
                fileName = "strength_raw_data.bin";
                break;
            default:
                break;
        }

    }

    public void open() {
        // writing is set before the stream exists. If the FileOutputStream cannot be created, the
        // error is only logged and bos stays null, so a later writeChunk throws SensorException.
        this.writing = true;
        String path = sinkRoot + dir + "/";

        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        if (TextUtils.isEmpty(this.sinkName)) {
            this.sinkName = fileName;
        }
        // start from an empty file unless appending
        if (!append) {
            // The stream below is always opened in append mode, so this delete is what makes a
            // non-append run start from an empty file.
            File file = new File(path + this.sinkName);
            if (file.exists()) {
                file.delete();
            }
        }
        try {
            bos = new BufferedOutputStream(new FileOutputStream(path + sinkName, true));
        } catch (FileNotFoundException e) {
            LogUtils.error("CommonFileInfoTask", e.getMessage());
        }
    }

    public void close() {
        if (bos != null) {
            try {
                // Flushing pushes buffered chunks to disk before closing. An IOException here is
                // only logged.
                bos.flush();
                bos.close();
            } catch (IOException e) {
                LogUtils.error("CommonFileInfoTask", "close output error:" + e.getMessage());
            }
        }
    }

    public void finish(int code){
        // Rollback runs first, so the reported offset is the start of the last requested chunk.
        // For example, offset 1464 with lastChunkLen 732 reports 732, and that chunk is requested
        // again on resume.
        rollback();
        close();
        if (200010 != code) {
            // 回调断点信息
            final BreakPointInfo breakPointInfo = new BreakPointInfo();
            breakPointInfo.setCurrentOffset(offset);
            breakPointInfo.setFileId(fileId);
            breakPointInfo.setFileSize(fileSize);
            // The number is reported relative to 99, e.g. fileNumber 100 gives 1.
            breakPointInfo.setFileNumber(fileNumber-99);
            breakPointInfo.setFileName(fileName);
            breakPointInfo.setSinkName(sinkName);
            breakPointInfo.setSinkPath(dir);
            if (listener != null) {
                listener.onBreakPoint(breakPointInfo);
            }
        }
    }

    public boolean writeChunk(byte[] chunk)throws SensorException {
        // 前次遗留的与本次合并判断
        chunk = concat(pending, chunk);
        // The merged bytes are kept first, so a short piece, or a failed write, leaves them
        // pending for the next call.
        pending = chunk;
        // With lastChunkLen 0 (before any nextChunk), every piece passes, including an empty one.
        if (chunk.length < lastChunkLen) return false;// 不足，等待收齐下个chunk

        if (this.writing) {
            try {
                if (null == bos) {
                    LogUtils.error("CommonFileInfoTask", "write data: stream is null!");
                    throw new SensorException("write data error. inner stream is null!");
                } else {
                    bos.write(chunk);
                }
            } catch (IOException e) {
                LogUtils.error("CommonFileInfoTask", "write data:" + e.getMessage());
                throw new SensorException("write data exception.");
            }
        } else {
            cache = concat(cache, chunk);
        }

        // pending is cleared only after a successful write or cache append.
        pending = new byte[0];
        return true;
    }

    private byte[] concat(byte[] former, byte[] latter) {
        // A null side is treated as empty and the other array itself is returned, not a copy.
        if (former == null) return latter;
        if (latter == null) return former;
        byte[] newTarget = new byte[former.length + latter.length];
        System.arraycopy(former, 0, newTarget, 0, former.length);
        System.arraycopy(latter, 0, newTarget, former.length, latter.length);
        return newTarget;
    }

    /**
     * @return int[0]偏移量（offset），int[1]数据长度（length）
     */
    public int[] nextChunk() {

        // Null means nothing is left to request, and is also returned at once when fileSize is 0.
        // chunkPolicy must be set before the first call.
        if (offset >= fileSize) return null;

        int[] result = new int[2];
        // 偏移量
        result[0] = offset;
        // 数据长度
        if (fileSize - offset > chunkPolicy.getMaxChunk()) {
            result[1] = chunkPolicy.getMaxChunk();
            offset += chunkPolicy.getMaxChunk();

            lastChunkLen = chunkPolicy.getMaxChunk();
        } else {
            result[1] = fileSize - offset;
            lastChunkLen = fileSize - offset;
            offset = fileSize;
        }
        return result;
    }

    public void rollback() {
        // Only the most recent request is undone, and the partial bytes gathered for it are
        // dropped.
        offset -= lastChunkLen;
        pending = new byte[0];
    }

    public byte[] getCache() {
        return cache;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setChunkPolicy(ChunkPolicy chunkPolicy) {
        this.chunkPolicy = chunkPolicy;
    }

    public BreakPointCallback getListener() {
        return listener;
    }

    public void setListener(BreakPointCallback listener) {
        this.listener = listener;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getWrittenCount() {
        return writtenCount;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isWriting() {
        return writing;
    }

    public void setWriting(boolean writing) {
        this.writing = writing;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public int getFileNumber() {
        return fileNumber;
    }

    public void setSinkName(String sinkName) {
        this.sinkName = sinkName;
    }

    public boolean isAppend() {
        return append;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    /**
     * Each constant carries the number that applyFileType reads through getValue to choose a file
     * name.
     */
    public enum FileType {
        ARTIAL_PPG_FILE(2),
        ARTIAL_PEEK_FILE(3),
        PREMATURE_FILE(4),
        OSA_RRI_FILE(5),
        OSA_SPO2_FILE(6),
        COLLECT_INFO_FILE(99),
        WATCHGT2_RRI(58),
        WATCHGT2_HR(59),
        WATCHGT2_SPO2(60),
        WEARABLE(61),
        INTENSITY(62),
        TEMPERATURE(0x46),
        HR_FILE(0xC8);

        private final int value;

        FileType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
