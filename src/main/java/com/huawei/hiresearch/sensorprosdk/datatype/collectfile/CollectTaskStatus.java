/*
 * Records the state of a collection task as one int switch status and nine boolean flags, one per
 * data stream. All of these are plain values that callers set and read, and toString flattens them
 * into a comma-separated key=value line. Nothing in the class derives the flags from the switch
 * status or keeps the two consistent, so whoever fills an instance must set each value it means to
 * report.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.collectfile;

public class CollectTaskStatus {
    /**
     * Stored exactly as given, with no range check; it stays 0 until setSwitchStatus is called.
     */
    private int switchStatus;

    /**
     * Each flag starts false and changes only through its own setter, so a flag that is never set
     * reads as not collecting.
     */
    private boolean accCollecting = false;
    private boolean ppgCollecting = false;
    private boolean gyroCollecting = false;
    private boolean ecgCollecting = false;
    private boolean lightParamCollecting = false;

    private boolean hrCollecting = false;
    private boolean spo2Collecting = false;
    private boolean wearCollecting = false;
    private boolean rriCollecting = false;

    public int getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(int switchStatus) {
        this.switchStatus = switchStatus;
    }

    public boolean isAccCollecting() {
        return accCollecting;
    }

    public void setAccCollecting(boolean accCollecting) {
        this.accCollecting = accCollecting;
    }

    public boolean isPpgCollecting() {
        return ppgCollecting;
    }

    public void setPpgCollecting(boolean ppgCollecting) {
        this.ppgCollecting = ppgCollecting;
    }

    public boolean isGyroCollecting() {
        return gyroCollecting;
    }

    public void setGyroCollecting(boolean gyroCollecting) {
        this.gyroCollecting = gyroCollecting;
    }

    public boolean isEcgCollecting() {
        return ecgCollecting;
    }

    public void setEcgCollecting(boolean ecgCollecting) {
        this.ecgCollecting = ecgCollecting;
    }

    public boolean isLightParamCollecting() {
        return lightParamCollecting;
    }

    public void setLightParamCollecting(boolean lightParamCollecting) {
        this.lightParamCollecting = lightParamCollecting;
    }

    public boolean isHrCollecting() {
        return hrCollecting;
    }

    public void setHrCollecting(boolean hrCollecting) {
        this.hrCollecting = hrCollecting;
    }

    public boolean isSpo2Collecting() {
        return spo2Collecting;
    }

    public void setSpo2Collecting(boolean spo2Collecting) {
        this.spo2Collecting = spo2Collecting;
    }

    public boolean isWearCollecting() {
        return wearCollecting;
    }

    public void setWearCollecting(boolean wearCollecting) {
        this.wearCollecting = wearCollecting;
    }

    public boolean isRriCollecting() {
        return rriCollecting;
    }

    public void setRriCollecting(boolean rriCollecting) {
        this.rriCollecting = rriCollecting;
    }

    @Override
    public String toString() {
        // The output has no class-name prefix or braces and no spaces after the commas; for
        // example, an unset instance yields "switchStatus=0,accCollecting=false,..." through to
        // rriCollecting.
        StringBuffer sb = new StringBuffer();

        sb.append("switchStatus=" + switchStatus)
            .append(",accCollecting=" + accCollecting)
            .append(",ppgCollecting=" + ppgCollecting)
            .append(",gyroCollecting=" + gyroCollecting)
            .append(",ecgCollecting=" + ecgCollecting)
            .append(",lightParamCollecting=" + lightParamCollecting)
            .append(",hrCollecting=" + hrCollecting)
            .append(",spo2Collecting=" + spo2Collecting)
            .append(",wearCollecting=" + wearCollecting)
            .append(",rriCollecting=" + rriCollecting);

        return sb.toString();
    }
}
