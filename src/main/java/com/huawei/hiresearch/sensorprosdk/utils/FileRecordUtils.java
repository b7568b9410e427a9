/*
 * Routes every save through one private writer that checks the switch, makes the directory on
 * demand and appends a line, so per-stream files and one-off timestamped dumps share the same
 * guard.
 */
package com.huawei.hiresearch.sensorprosdk.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Debug recording of raw data to text files under external storage "/sensor/record". Nothing is
 * written unless recording is switched on (SensorProManager.setFileRecord).
 */
public class FileRecordUtils {
    private static final String TAG = "FileRecordUtils";

    /**
     * Volatile so a switch flipped on the app thread is seen by the worker threads that record
     * data.
     */
    private static volatile boolean recordFlag = false;

    private FileRecordUtils() {
    }

    public static void setRecordFlag(boolean flag) {
        recordFlag = flag;
    }

    /**
     * Appends one line to fileName.txt.
     *
     * @param content line
     * @param fileName file name without extension
     */
    public static void saveRealTimeString(String content, String fileName) {
        // The file name is the same on every call, so successive calls keep growing one file.
        write(content, fileName + ".txt");
    }

    /**
     * Writes content to a new file namePrefix + time + ".txt".
     *
     * @param content text
     * @param namePrefix file name prefix
     */
    public static void saveToSdFile(String content, String namePrefix) {
        // The name carries the current time, so each dump normally lands in a new file; two dumps
        // with the same formatted time share one.
        write(content, namePrefix + TimeUtils.formatTime(System.currentTimeMillis()) + ".txt");
    }

    private static void write(String content, String fileName) {
        if (!recordFlag) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "sensor/record");
        // If the directory is missing and cannot be made, the content is dropped after a warning.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.warn(TAG, "mkdirs failed: " + dir);
            return;
        }
        // Opened in append mode; try-with-resources closes the writer even when writing fails, and
        // an IOException is only logged.
        try (FileWriter writer = new FileWriter(new File(dir, fileName), true)) {
            writer.write(content + "\n");
        } catch (IOException e) {
            LogUtils.error(TAG, "write record error: " + e.getMessage());
        }
    }
}
