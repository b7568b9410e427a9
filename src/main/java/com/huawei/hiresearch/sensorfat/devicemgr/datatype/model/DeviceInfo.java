/*
 * Holds a scale's name, identifier, connect state, software version and serial number, and is
 * Parcelable so it can be passed through a Parcel. Strings start empty and the state starts at 0,
 * so a new instance returns no null until a setter or a parcel supplies one.
 */
package com.huawei.hiresearch.sensorfat.devicemgr.datatype.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fat Scale Device Info
 *
 */
public class DeviceInfo implements Parcelable {
    private String deviceName = "";

    private String deviceIdentify = "";

    /**
     * Connect state as an int; the values are whatever callers pass to the setter.
     */
    private int deviceConnectState = 0;

    private String deviceSoftVersion = "";

    private String sn = "";

    public DeviceInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every later field.
     */
    protected DeviceInfo(Parcel in) {
        deviceName = in.readString();
        deviceIdentify = in.readString();
        deviceConnectState = in.readInt();
        deviceSoftVersion = in.readString();
        sn = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
        dest.writeString(deviceIdentify);
        dest.writeInt(deviceConnectState);
        dest.writeString(deviceSoftVersion);
        dest.writeString(sn);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild single instances and arrays from a
     * parcel.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceIdentify() {
        return deviceIdentify;
    }

    public void setDeviceIdentify(String deviceIdentify) {
        this.deviceIdentify = deviceIdentify;
    }

    public int getDeviceConnectState() {
        return deviceConnectState;
    }

    public void setDeviceConnectState(int deviceConnectState) {
        this.deviceConnectState = deviceConnectState;
    }

    public String getDeviceSoftVersion() {
        return deviceSoftVersion;
    }

    public void setDeviceSoftVersion(String deviceSoftVersion) {
        this.deviceSoftVersion = deviceSoftVersion;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    @Override
    public String toString() {
        // Includes every field, with the serial number labelled SN.
        return "DeviceInfo{" + "deviceName='" + deviceName + '\'' + ", deviceIdentify='" + deviceIdentify + '\''
            + ", deviceConnectState=" + deviceConnectState + ", deviceSoftVersion='" + deviceSoftVersion + '\''
            + ", SN='" + sn + '\'' + '}';
    }
}
