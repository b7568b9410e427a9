/*
 * Gathers the options for one unified collection request in a mutable object. These are on/off
 * flags for each sensor stream, an RRI interval, wear-check, file-storage and parse switches, a
 * real-time measurement timeout, and optional period configs for PPG, ACC and GYRO. Each instance
 * starts with every flag false, rriInterval 10, the timeout -1 and all three configs null. Most
 * setters return this so a request can be built in one chained expression. setCheckWearCollect,
 * setParseData and setRealtimeMesureTimeOut return void and end a chain.
 */
package com.huawei.hiresearch.sensorprosdk.datatype.custom;

/**
 * 统一采集类型数据类
 */

public class SensorProUniteCollectTypeConfigure {

	/**
	 * 是否采集ACC数据
	 */
	private boolean isCollectAcc = false;

	/**
	 * 是否采集PPG数据
	 */
	private boolean isCollectPpg = false;

	/**
	 * 是否采集GYRO数据
	 */
	private boolean isCollectGyro = false;

	/**
	 * 是否采集ECG数据
	 */
	private boolean isCollectEcg = false;

	/**
	 * 是否采集LightParam数据
	 */
	private boolean isCollectLightParam = false;

	/**
	 * 是否实时采集HR数据
	 */
	private boolean isCollectHr = false;

	/**
	 * 是否实时采集SPO2
	 */
	private boolean isCollectSpo2 = false;

	/**
	 * 是否实时采集穿戴检测
	 */
	private boolean isCollectWear = false;

	/**
	 * 是否实时采集RRI数据
	 */
	private boolean isCollectRRI = false;

	/**
	 * 是否实时采集表带温度
	 */
	private boolean isCollectTemperature = false;

	/**
	 * 采集数据实时实数间隔
	 */
	private int rriInterval = 10;

	/**
	 * 是否检测穿戴状态下采集
	 */
	private boolean checkWearCollect = false;

	/**
	 * 是否存储文件
	 */
	private boolean isStorageFile = false;

	/**
	 * 是否对上报数据进行解析
	 */
	private boolean parseData = false;

	/**
	 * 检测超时
	 */
	private long realtimeMesureTimeOut = -1;

	/**
	 * ppg配置
	 */
	private PPGPeriodConfig ppgPeriodConfig = null;

	/**
	 * acc配置
	 */
	private ACCPeriodConfig accPeriodConfig = null;

	/**
	 * gyro配置
	 */
	private GYROPeriodConfig gyroPeriodConfig = null;

	public boolean isCollectAcc() {
		return isCollectAcc;
	}

	/**
	 * Returns this so calls chain; for example, new
	 * SensorProUniteCollectTypeConfigure().setCollectAcc(true).setCollectPpg(true) gives one
	 * object with both flags set and everything else at its default.
	 */
	public SensorProUniteCollectTypeConfigure setCollectAcc(boolean collectAcc) {
		isCollectAcc = collectAcc;
		return this;
	}

	public boolean isCollectPpg() {
		return isCollectPpg;
	}

	public SensorProUniteCollectTypeConfigure setCollectPpg(boolean collectPpg) {
		isCollectPpg = collectPpg;
		return this;
	}

	public boolean isCollectGyro() {
		return isCollectGyro;
	}

	public SensorProUniteCollectTypeConfigure setCollectGyro(boolean collectGyro) {
		isCollectGyro = collectGyro;
		return this;
	}

	public boolean isCollectEcg() {
		return isCollectEcg;
	}

	public SensorProUniteCollectTypeConfigure setCollectEcg(boolean collectEcg) {
		isCollectEcg = collectEcg;
		return this;
	}

	public boolean isCollectLightParam() {
		return isCollectLightParam;
	}

	public SensorProUniteCollectTypeConfigure setCollectLightParam(boolean collectLightParam) {
		isCollectLightParam = collectLightParam;
		return this;
	}

	public boolean isCollectHr() {
		return isCollectHr;
	}

	public SensorProUniteCollectTypeConfigure setCollectHr(boolean collectHr) {
		isCollectHr = collectHr;
		return this;
	}

	public boolean isCollectSpo2() {
		return isCollectSpo2;
	}

	public SensorProUniteCollectTypeConfigure setCollectSpo2(boolean collectSpo2) {
		isCollectSpo2 = collectSpo2;
		return this;
	}

	public boolean isCollectWear() {
		return isCollectWear;
	}

	public SensorProUniteCollectTypeConfigure setCollectWear(boolean collectWear) {
		isCollectWear = collectWear;
		return this;
	}

	public boolean isCollectRRI() {
		return isCollectRRI;
	}

	public SensorProUniteCollectTypeConfigure setCollectRRI(boolean collectRRI) {
		isCollectRRI = collectRRI;
		return this;
	}

	public boolean isCheckWearCollect() {
		return checkWearCollect;
	}

	/**
	 * Returns void, so it cannot sit in the middle of a setter chain; call it as a separate
	 * statement on the built object.
	 */
	public void setCheckWearCollect(boolean checkWearCollect) {
		this.checkWearCollect = checkWearCollect;
	}

	public boolean isStorageFile() {
		return isStorageFile;
	}

	public SensorProUniteCollectTypeConfigure setStorageFile(boolean storageFile) {
		isStorageFile = storageFile;
		return this;
	}

	/**
	 * Defaults to 10 until set, and the setter stores any int, including zero or negative values,
	 * without checking.
	 */
	public int getRriInterval() {
		return rriInterval;
	}

	public SensorProUniteCollectTypeConfigure setRriInterval(int rriInterval) {
		this.rriInterval = rriInterval;
		return this;
	}

	public boolean isCollectTemperature() {
		return isCollectTemperature;
	}

	public SensorProUniteCollectTypeConfigure setCollectTemperature(boolean collectTemperature) {
		isCollectTemperature = collectTemperature;
		return this;
	}
	/**
	 * isParseData
	 *
	 * @return boolean isParseData
	 */
	public boolean isParseData() {
		// Defaults to false; the value is only stored and returned here and has no effect inside
		// this class.
		return this.parseData;
	}
	/**
	 * setParseData
	 *
	 * @param parseData parseData
	 */
	public void setParseData(boolean parseData) {
		this.parseData = parseData;
	}

	/**
	 * getRealtimeMesureTimeOut
	 *
	 * @return long realtimeMesureTimeOut
	 */
	public long getRealtimeMesureTimeOut() {
		// Returns the default -1 until setRealtimeMesureTimeOut is called; the setter accepts any
		// long, so -1 can also be stored explicitly.
		return this.realtimeMesureTimeOut;
	}

	/**
	 * setRealtimeMesureTimeOut
	 *
	 * @param realtimeMesureTimeOut realtime measure time out
	 */
	public void setRealtimeMesureTimeOut(long realtimeMesureTimeOut) {
		this.realtimeMesureTimeOut = realtimeMesureTimeOut;
	}

	/**
	 * Each period-config getter returns null until its setter is called, so callers must handle a
	 * missing config for ACC, GYRO and PPG alike.
	 */
	public ACCPeriodConfig getAccPeriodConfig() {
		return accPeriodConfig;
	}

	/**
	 * Stores the reference as given; passing null clears a config that was set before.
	 */
	public SensorProUniteCollectTypeConfigure setAccPeriodConfig(ACCPeriodConfig accPeriodConfig) {
		this.accPeriodConfig = accPeriodConfig;
		return this;
	}

	public GYROPeriodConfig getGyroPeriodConfig() {
		return gyroPeriodConfig;
	}

	public SensorProUniteCollectTypeConfigure setGyroPeriodConfig(GYROPeriodConfig gyroPeriodConfig) {
		this.gyroPeriodConfig = gyroPeriodConfig;
		return this;
	}

	public PPGPeriodConfig getPpgPeriodConfig() {
		return this.ppgPeriodConfig;
	}

	/**
	 * setPPGPeriodConfig
	 *
	 * @param ppgPeriodConfig ppgPeriodConfig
	 * @return SensorProUniteCollectTypeConfigure
	 */
	public SensorProUniteCollectTypeConfigure setPPGPeriodConfig(PPGPeriodConfig ppgPeriodConfig) {
		// The setter is spelled setPPGPeriodConfig while its getter is getPpgPeriodConfig; both
		// read and write the same field.
		this.ppgPeriodConfig = ppgPeriodConfig;
		return this;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order, and each nested config appears through its own
		// toString, or as "null" when unset.
		return "SensorProUniteCollectTypeConfigure{" + "isCollectAcc=" + isCollectAcc + ", isCollectPpg=" + isCollectPpg
			+ ", isCollectGyro=" + isCollectGyro + ", isCollectEcg=" + isCollectEcg + ", isCollectLightParam="
			+ isCollectLightParam + ", isCollectHr=" + isCollectHr + ", isCollectSpo2=" + isCollectSpo2
			+ ", isCollectWear=" + isCollectWear + ", isCollectRRI=" + isCollectRRI + ", isCollectTemperature="
			+ isCollectTemperature + ", rriInterval=" + rriInterval + ", checkWearCollect=" + checkWearCollect
			+ ", isStorageFile=" + isStorageFile + ", parseData=" + parseData + ", realtimeMesureTimeOut="
			+ realtimeMesureTimeOut + ", ppgPeriodConfig=" + ppgPeriodConfig + ", accPeriodConfig=" + accPeriodConfig
			+ ", gyroPeriodConfig=" + gyroPeriodConfig + '}';
	}
}
