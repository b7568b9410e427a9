/*
 * Holds the settings decoded from a parameter reply: a name, an enabled flag, and threshold,
 * period and limit integers, each filled in by tag. Only threshold and period have getters here.
 */
package com.huawei.hiresearch.sensorprosdk.device;

public class MaintenanceParameters {

    private boolean enabled;

    private int period;

    private int limit;

    private int threshold;

    private String name;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setName(String name) {
        this.name = name;
    }
}
