/*
 * Bundles one report of custom sensor data as six independent references: heart rate, real-time
 * RRI, SpO2, ECG info, generic sensor data and temperature. An instance can be built empty and
 * filled through setters, or filled in one step through the full constructor. Any of the six slots
 * may hold null, so a reader must check each slot it uses.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.custom;

import com.huawei.hiresearch.sensorprosdk.datatype.aragorn.TemperatureData;
import com.huawei.hiresearch.sensorprosdk.datatype.ecg.EcgInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.hr.HrData;
import com.huawei.hiresearch.sensorprosdk.datatype.rri.RRIData;
import com.huawei.hiresearch.sensorprosdk.datatype.sensor.SensorData;
import com.huawei.hiresearch.sensorprosdk.datatype.spo2.RealTimeSpo2Data;

/**
 * 上报传感器定制参数数据类
 */

public class FeatureData {
	private HrData hrData;
	private RRIData realTimeRriData;
	private RealTimeSpo2Data spo2RawData;
	private EcgInfo ecgInfo;
	private SensorData sensorData;
	private TemperatureData temperatureData;

	/**
	 * Leaves all six references null until the matching setters are called.
	 */
	public FeatureData () {

	}

	/**
	 * Stores each argument reference as given without copying or null checks, so a null argument
	 * leaves that slot empty.
	 */
	public FeatureData (HrData hrData, RRIData realTimeRriData, RealTimeSpo2Data spo2RawData, EcgInfo ecgInfo,
		SensorData sensorData, TemperatureData temperatureData) {
		this.hrData = hrData;
		this.realTimeRriData = realTimeRriData;
		this.spo2RawData = spo2RawData;
		this.ecgInfo = ecgInfo;
		this.sensorData = sensorData;
		this.temperatureData = temperatureData;
	}

	public HrData getHrData() {
		return hrData;
	}

	public void setHrData(HrData hrData) {
		this.hrData = hrData;
	}

	public RRIData getRealTimeRriData() {
		return realTimeRriData;
	}

	public void setRealTimeRriData(RRIData realTimeRriData) {
		this.realTimeRriData = realTimeRriData;
	}

	public RealTimeSpo2Data getSpo2RawData() {
		return spo2RawData;
	}

	public void setSpo2RawData(RealTimeSpo2Data spo2RawData) {
		this.spo2RawData = spo2RawData;
	}

	public EcgInfo getEcgInfo() {
		return ecgInfo;
	}

	public void setEcgInfo(EcgInfo ecgInfo) {
		this.ecgInfo = ecgInfo;
	}

	public SensorData getSensorData() {
		return sensorData;
	}

	public void setSensorData(SensorData sensorData) {
		this.sensorData = sensorData;
	}

	public TemperatureData getTemperatureData() {
		return temperatureData;
	}

	public void setTemperatureData(TemperatureData temperatureData) {
		this.temperatureData = temperatureData;
	}

	@Override
	public String toString() {
		// Each nested object is rendered through its own toString, and a null slot prints as
		// "null" rather than throwing.
		return "FeatureData{" + "hrData=" + hrData + ", realTimeRriData=" + realTimeRriData + ", spo2RawData="
			+ spo2RawData + ", ecgInfo=" + ecgInfo + ", sensorData=" + sensorData + ", temperatureData="
			+ temperatureData + '}';
	}
}
