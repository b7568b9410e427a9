package com.huawei.hiresearch.sensorprosdk.transfer;

import com.huawei.hiresearch.sensorprosdk.callback.MapResponseCallback;
import com.huawei.hiresearch.sensorprosdk.utils.HEXUtils;
import com.huawei.hiresearch.sensorprosdk.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * TransferFileTask
 */
public class TransferFileTask {

    /**
     * Settings for the transfer. isWriteToFile() selects where completed chunks go (disk or memory),
     * getOutputPath() gives the target directory, and getRetryLimit() is compared against
     * retryCount.
     */
    private FileTransferRequest transferConfig;

    /**
     * Default chunk of three frames of 244 bytes, i.e. 732 bytes. buildTaskList slices files by
     * this value.
     */
    private int chunkSize = 244 * 3;

    private int frameSize = 244;

    private int fileIndex = 0;

    private int fileSizeTotal = 0;

    private int transferredSize = 0;

    private byte[] resultBytes;

    private Map<String, byte[]> fileDataMap = new HashMap<>();

    private List<String> fileNames = new ArrayList<>();

    private Queue<FileChunk> taskQueue = new LinkedList<>();

    private MapResponseCallback progressListener;

    private byte[] currentFrame = null;

    private int retryCount = 0;

    private Map<String, BufferedOutputStream> streamMap = new HashMap<>();

    /**
     * appendFrame
     *
     * @param receiveFrameIndex receiveFrameIndex
     * @param archiveFrameBytes archiveFrameBytes
     * @return boolean
     */
    public boolean appendFrame(int receiveFrameIndex, byte[] archiveFrameBytes) {
        // Frames build up in currentFrame until it holds at least the length of the chunk at the
        // head of the queue. Returns false for empty input or an unfinished chunk, and true once a
        // chunk is consumed. With no chunk queued, every frame goes straight to resultBytes.
        LogUtils.debug("TransferFileTask", "task size = " + taskQueue.size());
        LogUtils.debug("TransferFileTask", "archiveFrameBytes index = " + receiveFrameIndex);

        if (archiveFrameBytes == null || archiveFrameBytes.length <= 0) {
            return false;
        }

        LogUtils.debug("TransferFileTask", "archiveFrameBytes value = " + archiveFrameBytes.length);
        if (this.currentFrame == null) {
            this.currentFrame = archiveFrameBytes;
        } else {
            this.currentFrame = concatBytes(this.currentFrame, archiveFrameBytes);
        }

        FileChunk currentChunk = taskQueue.peek();
        if (currentChunk == null) {
            resultBytes = concatBytes(resultBytes, this.currentFrame);
            this.currentFrame = null;
            return true;
        }

        // frames are collected until the current chunk is complete
        if (this.currentFrame.length >= currentChunk.getLength()) {
            LogUtils.debug("TransferFileTask", "Frame byte is finish.");
            // In file mode, chunk bytes go to disk and skip resultBytes. In memory mode they stay
            // in resultBytes until finishCurrentFile.
            boolean kept = true;
            if (transferConfig.isWriteToFile()) {
                kept = writeFrame(currentFrame);
            } else {
                resultBytes = concatBytes(resultBytes, this.currentFrame);
            }
            // The whole buffer is counted, so a frame that overshoots the chunk length adds its
            // surplus bytes too. Bytes that could not be written are not counted, so the file
            // ends short.
            if (kept) {
                transferredSize += currentFrame.length;
            }
            LogUtils.debug("TransferFileTask", "currentTransFileSize value = " + transferredSize);
            this.currentFrame = null;
            taskQueue.remove();
            LogUtils.debug("TransferFileTask", "Remain task size = " + taskQueue.size());
            // No progress is reported for a file named sleep_state.bin, in any letter case.
            if (progressListener != null && !currentChunk.getFileName().equalsIgnoreCase("sleep_state.bin")) {
                progressListener.onProgress(transferredSize, fileSizeTotal, transferConfig.getTypeValue());
            }
            return true;
        }
        return false;
    }

    /**
     * Writes to the file at fileNames[fileIndex], keeping one cached stream per name. If opening
     * fails, null is cached, and later frames for that name are returned from without being
     * written.
     *
     * @return false if the bytes were not written
     */
    private boolean writeFrame(byte[] archiveFrameBytes) {
        String fileName = fileNames.get(fileIndex);
        if (streamMap.containsKey(fileName)) {
            BufferedOutputStream bufferedOutputStream = streamMap.get(fileName);
            if (bufferedOutputStream == null) {
                return false;
            }
            try {
                bufferedOutputStream.write(archiveFrameBytes);
                bufferedOutputStream.flush();
            } catch (IOException e) {
                LogUtils.error("TransferFileTask", "writeToFile error.");
                return false;
            }
        } else {
            boolean written = false;
            BufferedOutputStream bufferedOutputStream = openOutputStream(transferConfig.getOutputPath(), fileName);
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.write(archiveFrameBytes);
                    bufferedOutputStream.flush();
                    written = true;
                } catch (IOException e) {
                    LogUtils.error("TransferFileTask", "writeToFile error.");
                }
            }
            streamMap.put(fileName, bufferedOutputStream);
            return written;
        }
        return true;
    }

    /**
     * The file fileName in the directory dir. Opens in append mode, so existing content is kept.
     * Returns null if the directory can't be created or the file can't be opened.
     */
    private BufferedOutputStream openOutputStream(String dir, String fileName) {
        File file = new File(dir);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (!mkdirs) {
                return null;
            }
        }
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(new File(dir, fileName), true));
        } catch (FileNotFoundException e) {
            LogUtils.error("TransferFileTask", e.getMessage());
        }
        return bufferedOutputStream;
    }

    /**
     * reset currentFrame
     */
    public void resetFrameBuffer() {
        // Drops the bytes of a partly received chunk. The chunk stays at the head of the queue.
        if (this.currentFrame != null) {
            this.currentFrame = null;
        }
    }

    /**
     * A null argument counts as empty, and the other array is returned as is, without a copy. E.g.
     * 732 + 244 bytes gives a new 976-byte array.
     */
    private byte[] concatBytes(byte[] array1, byte[] array2) {
        if (array1 == null) {
            return array2;
        }
        if (array2 == null) {
            return array1;
        }
        byte[] combined = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, combined, 0, array1.length);
        System.arraycopy(array2, 0, combined, array1.length, array2.length);
        return combined;
    }

    /**
     * finishCurrentFile
     *
     * @return boolean
     */
    public boolean finishCurrentFile() {
        // A short result (fewer bytes than fileSizeTotal) is discarded without advancing
        // fileIndex. It returns false once retryCount reaches transferConfig.getRetryLimit(),
        // otherwise true so the same file can be fetched again. A short file in file mode is not
        // fetched again, since its stream only appends.
        if (resultBytes != null || transferConfig.isWriteToFile()) {
            // In file mode the chunks went to disk, and their byte count stands for resultBytes.
            int received = transferConfig.isWriteToFile() ? transferredSize : resultBytes.length;
            LogUtils.debug("TransferFileTask", "One file transfer finish.");
            LogUtils.debug("TransferFileTask", "One file transfer resultBytes:" + received);
            LogUtils.debug("TransferFileTask", "One file transfer currentFileSize:" + fileSizeTotal);
            if ((received < fileSizeTotal)) {
                if (retryCount >= this.transferConfig.getRetryLimit() || transferConfig.isWriteToFile()) {
                    resultBytes = null;
                    return false;
                } else {
                    resultBytes = null;
                    return true;
                }
            }
            if (fileIndex < fileNames.size() && !fileNames.isEmpty()) {
                if (transferConfig.isWriteToFile()) {
                    // In file mode the stored value is the file name's bytes, not the file content.
                    // The content is on disk, and this stream is flushed and closed here.
                    fileDataMap.put(fileNames.get(fileIndex), HEXUtils.hexToBytes(HEXUtils.stringToHex(fileNames.get(fileIndex))));
                    BufferedOutputStream bufferedOutputStream = streamMap.get(fileNames.get(fileIndex));
                    if (bufferedOutputStream != null) {
                        try {
                            bufferedOutputStream.flush();
                            bufferedOutputStream.close();
                        } catch (IOException e) {
                            LogUtils.error("TransferFileTask", "bufferedOutputStream close failed.");
                        }
                    }
                } else {
                    fileDataMap.put(fileNames.get(fileIndex), resultBytes);
                    resultBytes = null;
                }
            }
        } else {
            LogUtils.debug("TransferFileTask", "One file transfer is empty.");
        }
        // Advances on success and also when resultBytes is null.
        fileIndex++;
        return true;
    }

    /**
     * clearTasks
     */
    public void clearTasks() {
        // Only names and chunks are cleared. fileIndex, fileDataMap, streamMap and the frame
        // buffers keep their values.
        fileNames.clear();
        taskQueue.clear();
    }

    /**
     * bulidTaskList
     *
     * @param currentFileSize currentFileSize
     * @return boolean
     */
    public boolean buildTaskList(int currentFileSize) {
        // Appends chunks for fileNames[fileIndex] to the queue and does not replace existing ones.
        // chunkSize must be positive, or offset never advances. A size of 0 or less queues nothing
        // but still returns true. Returns false once fileIndex is past the last name.
        transferredSize = 0;
        if (fileNames.size() > fileIndex) {
            String fileName = fileNames.get(fileIndex);

            fileSizeTotal = currentFileSize;

            LogUtils.debug("TransferFileTask", "bulidTaskList fileSize size = " + currentFileSize);
            LogUtils.debug("TransferFileTask", "bulidTaskList fileName = " + fileName);

            for (int offset = 0; offset < currentFileSize; offset += chunkSize) {
                FileChunk fileChunk = new FileChunk();
                fileChunk.setFileName(fileName);
                fileChunk.setOffset(offset);

                // E.g. 2000 bytes at 732 gives 732, 732, 536. An exact multiple like 1464 gives
                // two full chunks and ends through the loop condition.
                if (currentFileSize - offset < chunkSize) {
                    fileChunk.setLength(currentFileSize - offset);
                    taskQueue.add(fileChunk);
                    break;
                } else {
                    fileChunk.setLength(chunkSize);
                    taskQueue.add(fileChunk);
                }
            }

            LogUtils.debug("TransferFileTask", "bulidTaskList size = " + taskQueue.size());
            return true;
        } else {
            LogUtils.info("TransferFileTask", "bulidTaskList error size = " + taskQueue.size());
            return false;
        }
    }

    /**
     * getFileNames
     *
     * @return List<String>
     */
    public List<String> getFileNames() {
        // Returns the internal list itself. Callers fill it, and fileIndex points into it.
        return fileNames;
    }

    /**
     * getTaskQueue
     *
     * @return Queue<FileChunk>
     */
    public Queue<FileChunk> getTaskQueue() {
        // Returns the live queue that appendFrame consumes from.
        return taskQueue;
    }

    /**
     * getProgressListener
     *
     * @return MapResponseCallback
     */
    public MapResponseCallback getProgressListener() {
        return progressListener;
    }

    /**
     * setProgressListener
     *
     * @param progressListener progressListener
     */
    public void setProgressListener(MapResponseCallback progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * getTransferConfig
     *
     * @return FileTransferRequest
     */
    public FileTransferRequest getTransferConfig() {
        return transferConfig;
    }

    /**
     * setTransferConfig
     *
     * @param transferConfig transferConfig
     */
    public void setTransferConfig(FileTransferRequest transferConfig) {
        this.transferConfig = transferConfig;
    }

    /**
     * set chunkSize
     * @param chunkSize chunkSize
     */
    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    /**
     * getFileIndex
     *
     * @return int
     */
    public int getFileIndex() {
        return fileIndex;
    }

    /**
     * set frameSize
     *
     * @param frameSize frameSize
     */
    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }

    /**
     * getFileDataMap
     * @return Map
     */
    public Map<String, byte[]> getFileDataMap() {
        return fileDataMap;
    }

    /**
     * getRetryCount
     *
     * @return int
     */
    public int getRetryCount() {
        return retryCount;
    }

    /**
     * setRetryCount
     *
     * @param retryCount retryCount
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * FileChunk
     */
    public class FileChunk {
        private String fileName;
        private int offset;
        private int length;

        /**
         * getFileName
         *
         * @return String
         */
        public String getFileName() {
            return fileName;
        }

        /**
         * setFileName
         *
         * @param fileName fileName
         */
        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        /**
         * getOffset
         *
         * @return int
         */
        public int getOffset() {
            return offset;
        }

        /**
         * setOffset
         *
         * @param offset offset
         */
        public void setOffset(int offset) {
            this.offset = offset;
        }

        /**
         * getLength
         *
         * @return int
         */
        public int getLength() {
            return length;
        }

        /**
         * setLength
         *
         * @param length length
         */
        public void setLength(int length) {
            this.length = length;
        }
    }

}
