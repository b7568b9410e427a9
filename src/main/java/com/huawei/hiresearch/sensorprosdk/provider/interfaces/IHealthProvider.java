package com.huawei.hiresearch.sensorprosdk.provider.interfaces;

import com.huawei.hiresearch.sensorprosdk.core.sleep.model.SleepDetailUserInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.aragorn.TemperatureData;
import com.huawei.hiresearch.sensorprosdk.datatype.atrial.AtrialDataInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.DataCollectConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.HealthDataCollectConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.ecg.EcgInfo;
import com.huawei.hiresearch.sensorprosdk.datatype.hr.HrData;
import com.huawei.hiresearch.sensorprosdk.datatype.osa.Spo2FilterAvgData;
import com.huawei.hiresearch.sensorprosdk.datatype.rri.RRIData;
import com.huawei.hiresearch.sensorprosdk.datatype.rri.RriDataArray;
import com.huawei.hiresearch.sensorprosdk.datatype.sleep.SleepAllData;
import com.huawei.hiresearch.sensorprosdk.datatype.spo2.RealTimeSpo2Data;
import com.huawei.hiresearch.sensorprosdk.datatype.wearable.WearStatus;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProTransFileCallback;
import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SensorProSleepDetailCallback;
import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SleepAlgDetailData;
import com.huawei.hiresearch.sensorprosdk.sleep.datatype.SleepStatusPoint;

import java.util.List;

/**
 * Health data: live HR/RRI/SpO2/ECG, atrial fibrillation collection, health and sleep history,
 * sleep and HR switches.
 */
public interface IHealthProvider {
    /**
     * Starts live measuring.
     *
     * @deprecated use {@link #startRealtimeMeasureData}
     */
    @Deprecated
    void startMeasureData(HealthDataCollectConfigure configure, SensorProCallback<byte[]> callback);

    /**
     * Starts live measuring.
     */
    void startRealtimeMeasureData(DataCollectConfigure configure, SensorProCallback<byte[]> callback);

    /**
     * Stops live measuring.
     */
    void stopMeasureData(SensorProCallback<byte[]> callback);

    /**
     * Registers the callback of live heart rates.
     */
    void registerNotificationHRCallback(SensorProCallback<HrData> callback);

    /**
     * Registers the callback of live RRI data.
     */
    void registerNotificationRRICallback(SensorProCallback<RRIData> callback);

    /**
     * Registers the callback of live SpO2 data.
     */
    void registerNotificationSpo2Callback(SensorProCallback<RealTimeSpo2Data> callback);

    /**
     * Registers the callback of live ECG data.
     */
    void registerNotificationECGCallback(SensorProCallback<EcgInfo> callback);

    /**
     * Registers the callback of atrial fibrillation collection data.
     */
    void registerNotificationAtrialCallback(SensorProCallback<List<AtrialDataInfo>> callback);

    /**
     * Reads the RRI history of a time window (Unix seconds).
     */
    void getRriDataHistory(int startTime, int endTime, SensorProTransFileCallback<List<RriDataArray>> callback);

    /**
     * Reads the SpO2 history of a time window (Unix seconds).
     */
    void getSpo2DataHistory(int startTime, int endTime, SensorProTransFileCallback<List<Spo2FilterAvgData>> callback);

    /**
     * Reads the heart-rate history of a time window (Unix seconds).
     */
    void getHrDataHistory(int startTime, int endTime, SensorProTransFileCallback<List<HrData>> callback);

    /**
     * Reads the sleep history of a time window (Unix seconds).
     */
    void getSleepDataHistory(int startTime, int endTime, SensorProTransFileCallback<SleepAllData> callback);

    /**
     * Reads the wear states of a time window (Unix seconds).
     */
    void getWearableState(int startTime, int endTime, SensorProTransFileCallback<List<WearStatus>> callback);

    /**
     * Reads the temperature history of a time window (Unix seconds).
     */
    void getTemperatureData(int startTime, int endTime, SensorProTransFileCallback<List<TemperatureData>> callback);

    /**
     * Computes the sleep detail of a time window.
     */
    void getSleepDetails(SleepDetailUserInfo profile, int startTime, int endTime,
            SensorProSleepDetailCallback<SleepAlgDetailData> callback);

    /**
     * Computes the sleep status points of a time window.
     */
    void getSleepStatusDetails(SleepDetailUserInfo profile, int startTime, int endTime,
            SensorProSleepDetailCallback<List<SleepStatusPoint>> callback);

    /**
     * Starts ECG measuring that ends after timeOut.
     */
    void startEcgMeasureData(long timeOut, SensorProCallback<byte[]> callback);

    /**
     * Starts ECG measuring.
     */
    void startEcgMeasureData(SensorProCallback<byte[]> callback);

    /**
     * Stops ECG measuring.
     */
    void stopEcgMeasureData(SensorProCallback<byte[]> callback);

    /**
     * Starts atrial fibrillation collection.
     */
    void startAtriaMeasureData(SensorProCallback<byte[]> callback);

    /**
     * Stops atrial fibrillation collection.
     */
    void stopAtriaMeasureData(SensorProCallback<byte[]> callback);

    /**
     * Turns scientific sleep on.
     */
    void openScientificSleepSwitch(SensorProCallback<byte[]> callback);

    /**
     * Turns scientific sleep off.
     */
    void closeScientificSleepSwitch(SensorProCallback<byte[]> callback);

    /**
     * Turns continuous heart rate on.
     */
    void openHrActualSwitch(SensorProCallback<byte[]> callback);

    /**
     * Turns continuous heart rate off.
     */
    void closeHrActualSwitch(SensorProCallback<byte[]> callback);

    /**
     * Tells the device the user fell asleep.
     */
    void notifyAsleep(SensorProCallback<byte[]> callback);

    /**
     * Tells the device the user woke up.
     */
    void notifyAwake(SensorProCallback<byte[]> callback);
}
