/*
 * Checked, so each caller must catch or declare it; it carries only a message.
 */
package com.huawei.hiresearch.sensorprosdk.exception;

/**
 * Checked error of an SDK operation, e.g. a file transfer task that cannot write its file.
 */
public class SensorException extends Exception {
    public SensorException(String message) {
        super(message);
    }
}
