package com.huawei.hiresearch.sensorprosdk.devicemgr;

/**
 * Device ID holder.
 * Records the current device ID.
 */
public class DeviceIdHolder {
    private static final DeviceIdHolder instance = new DeviceIdHolder();
    /**
     * Static, so the ID is shared across the process; null until setCurrentId is first called.
     */
    private static String currentId = null;

    public static DeviceIdHolder getInstance() {
        return instance;
    }

    private DeviceIdHolder(){};

    /**
     * Obtain the device ID.
     *
     * @return Device ID
     */
    public String getCurrentId() {
        return currentId;
    }

    /**
     * Set the device ID.
     *
     * @param currentId Device ID
     */
    public void setCurrentId(String currentId) {
        // Writes the static field, so a null argument clears the current ID.
        DeviceIdHolder.currentId = currentId;
    }
}
