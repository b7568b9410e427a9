/*
 * Holds the name, identifier, version, connection state, type codes and model of one device, and
 * lets it travel between Android components as a Parcelable. writeToParcel stores the eight fields
 * in a fixed order. CREATOR reads them back in that same order into a fresh instance built with
 * the no-argument constructor, filling it through the setters. A new field has to go at the same
 * position in both places.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.device;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备信息类
 */
public class SensorProDeviceInfo implements Parcelable {
    private static final String TAG = "DeviceInfo";

    /**
     * 设备名称和设备标识，默认为空
     */
    private String deviceName = "";
    private String deviceIdentify = "";
    private String version = "";

    /**
     * 设备连接状态
     */
    private int deviceConnectState = 0;

    private int deviceItemType;
    private int wearType;
    private int productType;
    private String deviceModel = "";

    /**
     * Leaves the string fields at their empty defaults and the int fields at 0. CREATOR uses this
     * constructor before setting each field from the parcel.
     */
    public SensorProDeviceInfo(){
    }

    /**
     * Takes only the name and the address of the given Bluetooth device, and the device must not
     * be null. Version, model and the int fields keep their defaults.
     */
    public SensorProDeviceInfo(BluetoothDevice device){
        setDeviceName(device.getName());
        setDeviceIdentify(device.getAddress());
    }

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

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getDeviceItemType() {
        return deviceItemType;
    }

    public void setDeviceItemType(int deviceItemType) {
        this.deviceItemType = deviceItemType;
    }

    public int getWearType() {
        return wearType;
    }

    public void setWearType(int wearType) {
        this.wearType = wearType;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    public String toString() {
        // Shows only name, identifier and connection state. Two objects that differ in version,
        // type codes or model can therefore print the same.
        return "SensorProDeviceInfo{" +
            "deviceName='" + deviceName + '\'' +
            ", deviceIdentify='" + deviceIdentify + '\'' +
            ", deviceConnectState=" + deviceConnectState +
            '}';
    }

    /**
     * Returns 0 because the parceled contents are plain strings and ints, with no file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the wire format: three strings, then four ints, then deviceModel as
     * a string. createFromParcel must read in exactly this order, or values land in the wrong
     * fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(deviceName);
        parcel.writeString(deviceIdentify);
        parcel.writeString(version);
        parcel.writeInt(deviceConnectState);
        parcel.writeInt(deviceItemType);
        parcel.writeInt(wearType);
        parcel.writeInt(productType);
        parcel.writeString(deviceModel);
    }

    public static final Parcelable.Creator<SensorProDeviceInfo> CREATOR = new Parcelable.Creator<SensorProDeviceInfo>() {
        @Override
        public SensorProDeviceInfo[] newArray(int size) {
            return new SensorProDeviceInfo[size];
        }

        @Override
        public SensorProDeviceInfo createFromParcel(Parcel source) {
            // Reads follow the write order of writeToParcel. The order of the setter calls below
            // does not matter, since each sets only its own field.
            String deviceName = source.readString();
            String deviceIdentify = source.readString();
            String version = source.readString();
            int deviceConnectState = source.readInt();
            int deviceItemType = source.readInt();
            int wearType = source.readInt();
            int productType = source.readInt();
            String deviceModel = source.readString();

            SensorProDeviceInfo sensorProDeviceInfo = new SensorProDeviceInfo();

            sensorProDeviceInfo.setDeviceName(deviceName);
            sensorProDeviceInfo.setDeviceIdentify(deviceIdentify);
            sensorProDeviceInfo.setDeviceConnectState(deviceConnectState);
            sensorProDeviceInfo.setDeviceItemType(deviceItemType);
            sensorProDeviceInfo.setVersion(version);
            sensorProDeviceInfo.setWearType(wearType);
            sensorProDeviceInfo.setProductType(productType);
            sensorProDeviceInfo.setDeviceModel(deviceModel);

            return sensorProDeviceInfo;
        }
    };
}
