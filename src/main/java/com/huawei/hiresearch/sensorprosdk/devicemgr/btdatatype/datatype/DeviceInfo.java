/*
 * Describes one device (name, address, category, product type, connection mode and state, bind
 * state, hardware and software version, and model) and carries it across Android boundaries as a
 * Parcelable. writeToParcel flattens the fields, and CREATOR builds a fresh instance by reading
 * them back in the same order and passing each through its setter. Fields not yet set keep their
 * defaults: empty strings for name, address and both versions, -1 for category, product type and
 * bind state, 0 for connect mode and state, and null for deviceModel.
 */
package com.huawei.hiresearch.sensorprosdk.devicemgr.btdatatype.datatype;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Plain value object with no validation: every setter accepts any value, null strings included.
 */
public class DeviceInfo implements Parcelable {


    /** device name */
    private String deviceName = "";
    /** device address */
    private String deviceAddress = "";
    /** device category */
    private int deviceCategory = -1;
    /** device product type */
    private int productType = -1;
    /** device connect mode */
    private int connectMode = 0;
    /** device connect state */
    private int connectState = 0;

    /** device bind state */
    private int bindState = -1;

    private String hardwareVersion = "";
    private String softwareVersion = "";

    /**
     * Has no initializer, so unlike the other strings it starts null, and toString shows null
     * until it is set.
     */
    private String deviceModel;


    public String getSoftwareVersion() {
        return this.softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getHardwareVersion() {
        return this.hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceAddress() {
        return this.deviceAddress;
    }

    public void setDeviceCategory(int deviceCategory) {
        this.deviceCategory = deviceCategory;
    }

    public int getDeviceCategory() {
        return this.deviceCategory;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public int getProductType() {
        return this.productType;
    }

    public void setConnectMode(int connectMode) {
        this.connectMode = connectMode;
    }

    public int getConnectMode() {
        return this.connectMode;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public int getConnectState() {
        return this.connectState;
    }

    public int getBindState() {
        return this.bindState;
    }

    public void setBindState(int bindState) {
        this.bindState = bindState;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * Android uses createFromParcel to rebuild one object from a Parcel and newArray when it
     * unparcels an array of them.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {

        @Override
        public DeviceInfo[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null; callers fill them.
            return new DeviceInfo[size];
        }

        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            // If a read is moved, dropped or given the wrong type, every later value shifts, so a
            // new field needs the same position here and in writeToParcel.
            String deviceName = source.readString();
            String deviceAddress = source.readString();
            int deviceCategory = source.readInt();
            int productType = source.readInt();
            int connectionMode = source.readInt();
            int connectState = source.readInt();
            int bindState = source.readInt();
            String hardwareVersion = source.readString();
            String softwareVersion = source.readString();
            String deviceModel = source.readString();

            // Values go through the setters instead of keeping the field defaults, so a null
            // string written by writeToParcel comes back as null rather than the empty default.
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setDeviceName(deviceName);
            deviceInfo.setDeviceAddress(deviceAddress);
            deviceInfo.setDeviceCategory(deviceCategory);
            deviceInfo.setProductType(productType);
            deviceInfo.setConnectMode(connectionMode);
            deviceInfo.setConnectState(connectState);
            deviceInfo.setBindState(bindState);
            deviceInfo.setHardwareVersion(hardwareVersion);
            deviceInfo.setSoftwareVersion(softwareVersion);
            deviceInfo.setDeviceModel(deviceModel);

            return deviceInfo;
        }
    };

    @Override
    public int describeContents() {
        // 0 tells Android that the flattened form holds no file descriptors.
        return 0;
    }

    /**
     * Writes ten values in a fixed order: two strings, five ints, then three strings. The reads in
     * createFromParcel must stay aligned with this.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceAddress);
        dest.writeInt(this.deviceCategory);
        dest.writeInt(this.productType);
        dest.writeInt(this.connectMode);
        dest.writeInt(this.connectState);
        dest.writeInt(this.bindState);
        dest.writeString(this.hardwareVersion);
        dest.writeString(this.softwareVersion);
        dest.writeString(this.deviceModel);
    }


    @Override
    public String toString() {
        // Shows only five fields; address, category, connect mode, bind state and hardware version
        // are left out of the text.
        return "[deviceName= " + this.deviceName +
                ",deviceSoftVersion= " + this.softwareVersion +
                ",productType= " + this.productType +
                ",deviceModel= " + this.deviceModel +
                ",deviceConnectState= " + this.connectState +
                "]";
    }
}
