package com.huawei.hiresearch.sensorprosdk.provider.interfaces;

import com.huawei.hiresearch.sensorprosdk.datatype.alarm.AlarmClock;
import com.huawei.hiresearch.sensorprosdk.datatype.collectfile.CollectTaskStatus;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.SensorProEcgSceneConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.SensorProUniteCollectTypeConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.custom.SensorProUnitePPGConfigure;
import com.huawei.hiresearch.sensorprosdk.datatype.ecg.EcgData;
import com.huawei.hiresearch.sensorprosdk.datatype.sensor.SensorData;
import com.huawei.hiresearch.sensorprosdk.provider.callback.SensorProCallback;

import java.util.List;

/**
 * Custom sensor collection, ECG collection and alarm clocks.
 */
public interface ICustomProvider {
    /**
     * Registers the callback of the raw collection data.
     */
    void registerCallback(SensorProCallback<byte[]> callback);

    /**
     * Registers the callback of ECG collection frames.
     */
    void registerEcgCallback(SensorProCallback<EcgData> callback);

    /**
     * Registers the callback of raw sensor data.
     */
    void registerSensorCallback(SensorProCallback<SensorData> callback);

    /**
     * Starts ECG collection in a scene.
     */
    void startCollectEcgData(SensorProEcgSceneConfigure configure, SensorProCallback<byte[]> callback);

    /**
     * Stops ECG collection.
     */
    void stopCollectEcgData(SensorProCallback<byte[]> callback);

    /**
     * Starts a custom collection.
     */
    void startCollectCustomData(SensorProUniteCollectTypeConfigure customConfig, SensorProUnitePPGConfigure ppgConfig,
            SensorProCallback<byte[]> callback);

    /**
     * Stops the custom collection.
     */
    void stopCollectCustomData(SensorProCallback<byte[]> callback);

    /**
     * Reads which collections are running.
     */
    void readCustomConfigMessage(SensorProCallback<CollectTaskStatus> callback);

    /**
     * Clears the custom collection data.
     */
    void clearCustomData(SensorProCallback<byte[]> callback);

    /**
     * Configures the SpO2 collection task.
     */
    void configSpo2(int propertyIndex, SensorProCallback<byte[]> callback);

    /**
     * Reads the alarm clocks.
     */
    void queryAlarmClock(SensorProCallback<List<AlarmClock>> callback);

    /**
     * Configures the alarm clocks.
     */
    void configAlarmClock(List<AlarmClock> alarmClock, SensorProCallback<byte[]> callback);
}
