/*
 * Defines the listener of transfers from the device. Only onResponse is abstract, because
 * onProgress and onBreak have empty default bodies, so the interface can be implemented with a
 * lambda when progress and break points are not needed. Progress is an immutable snapshot of the
 * three ints passed to its constructor.
 */
package com.huawei.hiresearch.sensorprosdk.provider.callback;

import com.huawei.hiresearch.sensorprosdk.datatype.BreakPointInfo;

/**
 * Answer of a file transfer from the device: the result, and optionally the progress and the
 * break point of an interrupted transfer.
 *
 * @param <T> type of the result data
 */
public interface SensorProTransFileCallback<T> {
    /**
     * Called with the result.
     *
     * @param code result code, 0 for success
     * @param data result data, null on failure
     */
    void onResponse(int code, T data);

    /**
     * Called as the transfer goes on.
     *
     * @param progress the progress
     */
    default void onProgress(Progress progress) {
    }

    /**
     * Called when a collect-file download was interrupted; pass the break point to
     * DownloadProvider.resumeCollectFileByFileNumber to go on.
     *
     * @param breakPointInfo where the download stopped
     */
    default void onBreak(BreakPointInfo breakPointInfo) {
    }

    /**
     * Progress of a transfer.
     */
    class Progress {
        /**
         * Same unit as fileTotalSize; a percentage is doneTotalSize * 100 / fileTotalSize, so 300
         * of 1200 gives 25.
         */
        private final int doneTotalSize;

        private final int fileTotalSize;

        /**
         * Passed through unchanged; its values come from the sender of the progress.
         */
        private final int fileType;

        public Progress(int doneTotalSize, int fileTotalSize, int fileType) {
            this.doneTotalSize = doneTotalSize;
            this.fileTotalSize = fileTotalSize;
            this.fileType = fileType;
        }

        public int getDoneTotalSize() {
            return doneTotalSize;
        }

        public int getFileTotalSize() {
            return fileTotalSize;
        }

        public int getFileType() {
            return fileType;
        }
    }
}
